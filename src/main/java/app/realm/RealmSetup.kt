/*
 * Starts Realm and makes this named, version-1 configuration the default that every
 * getDefaultInstance call here opens.
 */
package app.realm

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration

fun initialize(application: Application) {
    Realm.init(application)

    val config = RealmConfiguration.Builder()
        .name("archeology.realm")
        .schemaVersion(1)
        .build()

    Realm.setDefaultConfiguration(config)
}
