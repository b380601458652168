/*
 * Builds the Flurry agent only from the runWhenReady callback, and logs events with the bundle
 * converted by toStringMap.
 */
package app.analytics

import android.app.Application
import android.os.Bundle
import android.util.Log
import app.billing.BillingKeys
import app.modules.common.consent.ConsentManager
import app.common.toStringMap
import app.util.runWhenReady
import com.flurry.android.FlurryAgent

class FlurryAnalytics(
    private val application: Application,
    private val config: ConsentManager
) {

    fun initFlurry() {
        runWhenReady(config) {
            // Uncaught exception capture is turned off here, and SDK logging is enabled only in
            // test mode.
            FlurryAgent.Builder()
                .withLogEnabled(BillingKeys.isTestMode())
                .withCaptureUncaughtExceptions(false)
                .withLogLevel(Log.VERBOSE)
                .build(application, "YOUR_FLURRY_API_KEY")
        }
    }

    fun logEvent(name: String, data: Bundle?) {
        // A null bundle logs just the event name, and any other bundle is sent as a string map.
        when (data) {
            null -> FlurryAgent.logEvent(name)
            else -> FlurryAgent.logEvent(name, toStringMap(data))
        }
    }
}
