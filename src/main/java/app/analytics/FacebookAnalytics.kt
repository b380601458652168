/*
 * Sets up the Facebook SDK and logs events through a lazily created AppEventsLogger. In test mode
 * it also turns on debug output and app-event logging.
 */
package app.analytics

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import app.billing.BillingKeys
import app.modules.common.consent.ConsentManager
import app.util.runWhenReady
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger

class FacebookAnalytics(
    private val application: Application,
    private val config: ConsentManager
) {

    private val logger by lazy { AppEventsLogger.newLogger(application) }

    @SuppressLint("CheckResult")
    fun initFacebook() {

        if (BillingKeys.isTestMode()) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }

        when {
            // Auto-logging and advertiser ID collection are enabled straight away if consent is
            // already granted. Otherwise they wait for the runWhenReady callback, so neither is
            // switched on before that point.
            config.isGranted() -> {
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            }
            else -> runWhenReady(config) {
                FacebookSdk.setAutoLogAppEventsEnabled(true)
                FacebookSdk.setAdvertiserIDCollectionEnabled(true)
            }
        }
    }

    /**
     * The logger is created on the first event, which runs on the tracker's logging thread.
     */
    fun logEvent(name: String, data: Bundle?) {
        logger.logEvent(name, data)
    }
}
