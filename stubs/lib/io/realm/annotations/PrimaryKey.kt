// Stand-in for Realm Java's io.realm.annotations.PrimaryKey: marks the field that keys a model's objects
// (copyToRealmOrUpdate replaces the object with the same key).
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
