// Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config
// is not served by the registries here, and there is no config server): the members the project calls. It
// keeps the defaults the app sets; fetchAndActivate completes (on the main thread, as Firebase's tasks do)
// with nothing new to activate, so every getter answers the app's default, converted as Firebase converts.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val defaults = LinkedHashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    val all: Map<String, FirebaseRemoteConfigValue>
        @Synchronized get() = defaults.keys.associateWith { getValue(it) }

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Values are kept as Firebase keeps them: as strings (byte arrays as UTF-8 text). */
    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = if (value is ByteArray) String(value, Charsets.UTF_8) else value.toString() }
        return Tasks.forResult(null)
    }

    /** No server to fetch from: nothing new is activated, and the task's result is false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getLong(key: String): Long = getValue(key).asLong()

    fun getDouble(key: String): Double = getValue(key).asDouble()

    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()

    /** Nothing is ever activated: the default, else an empty (static) value. */
    @Synchronized
    private fun getValue(key: String) = FirebaseRemoteConfigValue(defaults[key] ?: "")

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
