// Stand-in for Realm Java's io.realm.RealmObjectChangeListener and ObjectChangeSet: called on the listening
// Realm's looper thread after a commit changed or deleted the watched object.
package io.realm

fun interface RealmObjectChangeListener<T : RealmModel> {
    fun onChange(t: T, changeSet: ObjectChangeSet?)
}

interface ObjectChangeSet {
    fun isDeleted(): Boolean
}
