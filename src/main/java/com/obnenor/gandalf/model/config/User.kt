/*
 * Holds the user id and new-user flag; the A/B testing flag is never cached, and each get or set
 * goes straight to storage.
 */
package com.obnenor.gandalf.model.config

import app.campaigns.GandalfPreferences

internal class User internal constructor(val id: String, val isNewUser: Boolean, private val storage: GandalfPreferences) {
    var supportABTesting: Boolean
        get() = storage.getSupportAbTesting().get()
        set(value) {
            storage.getSupportAbTesting().set(value)
        }
}
