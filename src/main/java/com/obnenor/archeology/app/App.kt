package com.obnenor.archeology.app

import android.app.Application
import app.billing.BillingKeys
import app.analytics.AnalyticsInitializer
import app.audio.AmbientMusicInit
import app.audio.SoundEffectsInit
import app.campaign.GandalfInit
import app.campaign.SubscriptionMapperInit
import app.config.RemoteConfigStarter
import app.content.ContentUpdaterStarter
import app.realm.RealmSetup
import app.di.modules.AppModule
import app.util.ActivityTrackerInstaller
import app.util.CrashlyticsTree
import com.obnenor.archeology.ads.SubscriptionBootstrap
import com.obnenor.archeology.notification.NotificationStarter
import com.obnenor.archeology.notification.RechargeNotificationStarter
import com.obnenor.archeology.notification.TreasureNotificationStarter
import com.crashlytics.android.Crashlytics
import com.facebook.ads.AudienceNetworkAds

class App : Application() {

    /**
     * Everything below runs once per process start, and all setup is skipped when the split check
     * fails.
     */
    override fun onCreate() {
        // Stop here when required splits are missing
        if (!com.google.android.play.core.missingsplits.b.a(this).a()) {
            super.onCreate()

            // Audience Network can host ads in a separate process, so app setup runs only in the
            // main process and instance stays unset there; reading it in that process throws.
            if (!AudienceNetworkAds.isInAdsProcess(this)) {
                instance = this

                // The logger is set up before anything else. The Rx error handler is set right
                // after the module install, ahead of the starters below.
                initLogger()
                AppModule.install(this)
                setRxErrorHandler()

                AnalyticsInitializer.start(this)
                ActivityTrackerInstaller.install(this)
                RealmSetup.initialize(this)
                RemoteConfigStarter.start(this)
                ContentUpdaterStarter.start(this)
                SubscriptionBootstrap.initSubscriptions(this)
                GandalfInit.init(this)
                SubscriptionMapperInit.init(this)
                AmbientMusicInit.startAmbientMusic(this)
                SoundEffectsInit.startSoundEffects(this)
                NotificationStarter.start(this)
                TreasureNotificationStarter.start(this)
                RechargeNotificationStarter.start(this)
            }
        }
    }

    private fun setRxErrorHandler() {
        g.b.c0.a.a(RxErrorLogger)
    }

    private fun initLogger() {
        // Outside test mode, logging goes through CrashlyticsTree.
        if (BillingKeys.isTestMode()) {
            l.a.a.a(l.a.a.b())
        } else {
            l.a.a.a(CrashlyticsTree())
        }
    }

    /**
     * Receives Rx errors that no subscriber handled. Outside test mode they are sent to
     * Crashlytics as non-fatal exceptions.
     */
    private object RxErrorLogger : g.b.y.f_2<Throwable> {
        override fun accept(e: Throwable) {
            if (BillingKeys.isTestMode()) {
                l.a.a.a(e, "Rx unhandled error")
            } else {
                Crashlytics.logException(e)
            }
        }
    }

    companion object {
        lateinit var instance: App private set
    }

}
