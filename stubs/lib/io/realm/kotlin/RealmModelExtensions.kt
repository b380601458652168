// Stand-in for Realm Java's io.realm.kotlin extensions on RealmModel (they call RealmObject's static forms).
package io.realm.kotlin

import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.RealmObjectChangeListener

fun <E : RealmModel> E.addChangeListener(listener: RealmObjectChangeListener<E>) =
    RealmObject.addChangeListener(this, listener)

fun RealmModel.removeAllChangeListeners() = RealmObject.removeAllChangeListeners(this)

fun RealmModel.isValid(): Boolean = RealmObject.isValid(this)

fun RealmModel.isLoaded(): Boolean = RealmObject.isLoaded(this)
