// Stand-in for Realm Java's io.realm.Sort: the order that RealmQuery.sort applies.
package io.realm

enum class Sort {
    ASCENDING, DESCENDING
}
