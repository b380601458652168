/*
 * Gets the ActivityTracker from Koin and registers it for the application's activity lifecycle
 * callbacks.
 */
package app.util

import android.app.Application
import org.koin.android.ext.android.get

fun install(application: Application) {
    val activityTracker = application.get<ActivityTracker>()
    activityTracker.register(application)
}
