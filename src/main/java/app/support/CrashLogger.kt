/*
 * Sends error-level messages under the tag "Gandalf", plus any throwables, to Crashlytics.
 */
package app.support

import android.util.Log
import com.crashlytics.android.Crashlytics

object CrashLogger {
    fun log(message: String, e: Throwable? = null) {
        Crashlytics.log(Log.ERROR, "Gandalf", message)
        // When a throwable is given, it is recorded as a non-fatal exception after the message.
        e?.let {
            logException(it)
        }
    }

    fun logException(e: Throwable) {
        Crashlytics.logException(e)
    }
}
