/*
 * Fetches the AnalyticsTracker from Koin and initializes it at application start.
 */
package app.analytics

import android.app.Application
import org.koin.android.ext.android.get

object AnalyticsInitializer {

    @JvmStatic
    fun start(context: Application) {
        context.get<AnalyticsTracker>().initialize()
    }
}
