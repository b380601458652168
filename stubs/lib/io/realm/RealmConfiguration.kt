// Stand-in for Realm Java's io.realm.RealmConfiguration: names the store's file (in the app's files dir,
// as Realm keeps it) and its schema version.
package io.realm

import java.io.File

class RealmConfiguration private constructor(internal val file: File, internal val schemaVersion: Long) {

    class Builder {
        private val directory: File = Realm.applicationContext?.filesDir
            ?: throw IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration")
        private var name = Realm.DEFAULT_REALM_NAME
        private var schemaVersion = 0L

        fun name(filename: String) = apply {
            require(filename.isNotEmpty()) { "A non-empty filename must be provided" }
            name = filename
        }

        fun schemaVersion(schemaVersion: Long) = apply {
            require(schemaVersion >= 0) { "Realm schema version numbers must be 0 (zero) or higher. Yours was: $schemaVersion" }
            this.schemaVersion = schemaVersion
        }

        fun build() = RealmConfiguration(File(directory, name), schemaVersion)
    }
}
