/*
 * Forwards every Timber log line to Crashlytics and, when a throwable comes with the line, also
 * reports that throwable as an exception.
 */
package app.util

import com.crashlytics.android.Crashlytics
import timber.log.Timber

internal class CrashlyticsTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Crashlytics.log(priority, tag, message)
        if (t != null) {
            logException(t)
        }
    }

    private fun logException(t: Throwable) {
        Crashlytics.logException(t)
    }
}
