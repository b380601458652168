// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, in its order. It is live as in
// Realm: after a commit, its Realm (on its looper thread) runs the query again, and if the result changed,
// updates this list and calls the change listeners.
package io.realm

import com.google.gson.JsonObject

class RealmResults<E : RealmModel> internal constructor(
    private val realm: Realm,
    private val query: RealmQuery<E>,
    private var items: List<E>,
) : AbstractList<E>() {

    private var seen: List<JsonObject> = realm.rowsOf(items)
    private val listeners = ArrayList<RealmChangeListener<RealmResults<E>>>()

    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    val isValid: Boolean get() = !realm.isClosed

    val isLoaded: Boolean get() = true

    fun addChangeListener(listener: RealmChangeListener<RealmResults<E>>) {
        realm.checkListenable()
        listeners.add(listener)
        realm.watch(this)
    }

    fun removeAllChangeListeners() {
        listeners.clear()
        realm.unwatch(this)
    }

    /** Runs the query again after a commit; calls the listeners when the objects or their fields changed. */
    internal fun refresh() {
        val fresh = query.run()
        val rows = realm.rowsOf(fresh)
        if (rows == seen) return
        items = fresh
        seen = rows
        ArrayList(listeners).forEach { it.onChange(this) }
    }
}
