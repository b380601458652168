// Stand-in for Realm Java's io.realm.RealmChangeListener: called on the listening Realm's looper thread
// after a commit changed what it watches.
package io.realm

fun interface RealmChangeListener<T> {
    fun onChange(t: T)
}
