// Stand-in for Realm Java's io.realm.RealmObject: the base of the project's models. An object that a Realm
// handed out is "managed": it belongs to that Realm instance (and its thread), its fields are written back on
// commit, and it turns invalid when deleted or when its Realm closes. A new object is unmanaged until copied in.
package io.realm

import com.google.gson.JsonObject

abstract class RealmObject : RealmModel {

    @Transient internal var realm: Realm? = null
    @Transient internal var rowKey = 0L
    @Transient internal var deleted = false
    @Transient internal var listeners: MutableList<RealmObjectChangeListener<RealmModel>>? = null
    @Transient internal var lastSeen: JsonObject? = null

    fun deleteFromRealm() {
        val owner = realm ?: throw IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()")
        if (deleted || owner.isClosed) throw IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?")
        owner.delete(this)
    }

    companion object {
        @JvmStatic
        fun isValid(model: RealmModel): Boolean {
            val obj = model as? RealmObject ?: return true
            val owner = obj.realm ?: return true
            return !obj.deleted && !owner.isClosed
        }

        @JvmStatic
        fun isLoaded(model: RealmModel): Boolean = true

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <E : RealmModel> addChangeListener(model: E, listener: RealmObjectChangeListener<E>) {
            val obj = model as? RealmObject ?: throw IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)")
            val owner = obj.realm ?: throw IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)")
            owner.watch(obj, listener as RealmObjectChangeListener<RealmModel>)
        }

        @JvmStatic
        fun removeAllChangeListeners(model: RealmModel) {
            val obj = model as? RealmObject ?: throw IllegalArgumentException("Cannot remove listeners from this unmanaged RealmObject (created outside of Realm)")
            obj.realm?.unwatch(obj)
        }
    }
}
