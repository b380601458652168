// Stand-in for Realm Java's io.realm.RealmModel (the Realm AAR's native library and bytecode step can't run
// here): the marker interface of classes that a Realm keeps.
package io.realm

interface RealmModel
