/*
 * Sets up the application once per process at start-up. It does nothing when required splits are
 * missing, and does nothing in the ad network's own process. In the main process it records the
 * singleton, plants a Timber tree and installs the Rx error handler first. It then installs the
 * dependency modules and runs the analytics, realm, remote config, content, subscription,
 * campaign, audio and notification starters in a fixed order. BillingKeys test mode picks between
 * logcat output and crash reporting for both the logger and the Rx handler.
 */
package com.obnenor.archeology.app

import android.app.Application
import app.billing.BillingKeys
import app.analytics.AnalyticsInitializer
import app.audio.startAmbientMusic
import app.audio.startSoundEffects
import app.campaign.initGandalf
import app.campaign.startGandalfController
import app.config.RemoteConfigStarter
import app.content.ContentUpdaterStarter
import app.realm.initialize as initializeRealm
import app.di.modules.AppModules
import app.util.install as installActivityTracker
import app.util.CrashlyticsTree
import com.obnenor.archeology.ads.initSubscriptions
import com.obnenor.archeology.notification.NotificationStarter
import com.obnenor.archeology.notification.RechargeNotificationStarter
import com.obnenor.archeology.notification.TreasureNotificationStarter
import com.crashlytics.android.Crashlytics
import com.facebook.ads.AudienceNetworkAds
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber

class App : Application() {

    override fun onCreate() {
        // Stop here when required splits are missing
        if (!MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            super.onCreate()

            // The Audience Network SDK runs parts of itself in a separate process that also
            // creates App. Skipping the block there leaves instance unset and nothing else started
            // in that process.
            if (!AudienceNetworkAds.isInAdsProcess(this)) {
                instance = this

                initLogger()
                AppModules.install(this)
                // The handler is installed before the starters below, so an Rx error that cannot
                // be delivered during start-up reaches RxErrorLogger instead of RxJava's default
                // handling.
                setRxErrorHandler()

                AnalyticsInitializer.start(this)
                installActivityTracker(this)
                initializeRealm(this)
                RemoteConfigStarter.startRemoteConfig(this)
                ContentUpdaterStarter.start(this)
                initSubscriptions(this)
                initGandalf()
                startGandalfController()
                startAmbientMusic(this)
                startSoundEffects(this)
                NotificationStarter.start(this)
                TreasureNotificationStarter.start(this)
                RechargeNotificationStarter.start(this)
            }
        }
    }

    private fun setRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(RxErrorLogger)
    }

    private fun initLogger() {
        if (BillingKeys.isTestMode()) {
            Timber.plant(Timber.DebugTree())
        } else {
            Timber.plant(CrashlyticsTree())
        }
    }

    private object RxErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (BillingKeys.isTestMode()) {
                Timber.e(e, "Rx unhandled error")
            } else {
                Crashlytics.logException(e)
            }
        }
    }

    /**
     * instance is only set in the main process. Reading it before onCreate, or in the ads process,
     * throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: App private set
    }

}
