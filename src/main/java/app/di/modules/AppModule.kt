package app.di.modules

import android.app.AlarmManager
import android.content.Context
import app.ads.callback.DialogContext
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.audio.AmbientMusic
import app.audio.SoundEffects
import app.campaign.CampaignManager
import app.campaign.GandalfController
import app.campaign.GandalfManager
import app.config.RemoteConfigManager
import app.model.FpsCounter
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.AppForegroundTracker
import app.modules.common.foreground.ForegroundTracker
import app.tools.ToolManager
import app.util.ActivityTracker
import app.util.ScreenMetrics
import com.obnenor.archeology.ads.SubscriptionManager
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.archeology.app.SplashController
import com.obnenor.archeology.notification.AlarmScheduler
import com.obnenor.archeology.notification.DailyNotifier
import com.obnenor.archeology.notification.IncompleteArtNotifier
import com.obnenor.archeology.notification.NotificationHelper
import com.obnenor.archeology.notification.NotificationSignal
import com.obnenor.archeology.notification.NotificationStub
import com.obnenor.archeology.notification.PremiumScreenTracker
import com.obnenor.archeology.notification.RechargeNotifier
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Application-scoped dependencies: screen helpers, remote config,
 * subscription, tools, audio, notifications, consent, analytics and
 * campaign managers.
 */
val AppModule = module {
    // Koin creates each single once, on first request, and then shares that instance. Declaration
    // order here does not matter, because lookups happen lazily.
    single { ScreenMetrics(androidContext()) }

    single { FpsCounter() }

    single { ScreenNavigator() }

    // A factory bound to the interface, so every request for ForegroundTracker builds a new
    // AppForegroundTracker.
    factory<ForegroundTracker> { AppForegroundTracker(get()) }

    single { RemoteConfigManager() }

    // Each named argument is resolved by type when this singleton is first requested. The loaded
    // modules must provide every one of them, or creation fails then.
    single {
        SubscriptionManager(
            application = get(),
            premiumSource = get(),
            navigator = get(),
            prefs = get(),
            foreground = get(),
            analytics = get(),
        )
    }

    single { ToolManager(get()) }

    // A fresh DialogContext for every injection, so no state is shared between callers.
    factory { DialogContext() }

    single { ActivityTracker() }

    single { AmbientMusic(androidContext()) }

    single { SoundEffects(androidContext()) }

    single { NotificationHelper(androidContext()) }

    single { NotificationSignal() }

    factory { AlarmScheduler(get()) }

    // System alarm service, resolved on every request.
    factory { androidContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager }

    single { DailyNotifier(get(), get()) }

    single { IncompleteArtNotifier(get(), get()) }

    single { RechargeNotifier(get(), get()) }

    single { PremiumScreenTracker(get()) }

    single { SplashController(get()) }

    // Koin keeps whatever getInstance returns on first request.
    single { ConsentManager.getInstance(androidContext()) }

    single { CrashReporter() }

    single { FacebookAnalytics(androidContext()) }

    single { FlurryAnalytics(androidContext()) }

    single { AnalyticsTracker(get(), get(), get()) }

    single { CampaignManager(get()) }

    single { GandalfController(get()) }

    single { GandalfManager(get()) }

    single { NotificationStub() }
}
