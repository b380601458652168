// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: a kept string, converted on read as Firebase
// converts it (a string that isn't a number reads as 0; "1", "true", "t", "yes", "y", "on" read as true).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigValue internal constructor(private val value: String) {

    fun asString(): String = value

    internal fun asLong(): Long = value.trim().toLongOrNull() ?: 0L

    internal fun asDouble(): Double = value.trim().toDoubleOrNull() ?: 0.0

    internal fun asBoolean(): Boolean = value.trim().lowercase() in TRUE_VALUES

    private companion object {
        val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
    }
}
