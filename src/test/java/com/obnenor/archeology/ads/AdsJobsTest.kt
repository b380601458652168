/*
 * Runs the full App and MainActivity under HostRunner and checks ads for free and subscribed
 * users, as well as the campaign path to the premium page. PremiumAdsTest then wires AdsManager,
 * ToolManager and RewardedManager by hand. State is shared through the Koin graph that App starts,
 * the store helpers and the static AdServer flag. For that reason tearDown restores the flag,
 * stops the campaign server, clears its URL property and stops Koin, so the next App can start a
 * new graph. Each launch resets the store and waits until the user reads as free.
 */
package com.obnenor.archeology.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ads.callback.BrokenToolDialog
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.billing.SubscriptionPlan
import app.campaign.CampaignHandler
import app.campaign.CampaignManager
import app.campaign.GameEvent
import app.campaign.GandalfManager
import app.model.status.BrokenItemType
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import app.premium.PremiumArgs
import app.premium.PremiumFragment
import app.premium.PremiumLayout
import app.prefs.GeneralPrefs
import app.scopes.activityScope
import app.config.RemoteConfigManager
import app.debug.premium.DefaultPremiumSource
import app.screens.AppHarness.Companion.waitFor as until
import app.tools.ToolConfig
import app.tools.ToolManager
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import app.tools.ToolType
import app.util.ActivityTracker
import auth.client.Endpoint
import com.android.billingclient.api.PlayStoreStandIn
import com.digger.pixel3d.game.R
import com.mopub.mobileads.AdServer
import com.mopub.mobileads.MoPubView
import com.obnenor.archeology.app.App
import com.obnenor.archeology.app.MainActivity
import com.obnenor.subs.core.SubscriptionManager as SubsManager
import com.obnenor.subs.core.TestStore
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.HostRunner
import stubs.campaignserver.CampaignServer
import java.io.File
import java.time.Duration

/** J17 banner and rewarded repair, and J18 campaign handling in the running app: App, MainActivity and its activity scope. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class AdsJobsTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val looper = shadowOf(Looper.getMainLooper())
    private var server: CampaignServer? = null

    @After
    fun tearDown() {
        // Later tests expect rewarded views to run to their end unless they set otherwise.
        AdServer.watchRewardedToEnd = true
        server?.stop()
        System.clearProperty(Endpoint.URL_PROPERTY)
        // Without this, the next test's App would find Koin already started.
        stopKoin()
    }

    /** A free user: the store has no purchase, and the check on start says so (whatever an earlier test left). */
    private fun launch(): MainActivity {
        // Clears any purchase an earlier test left in the store before the activity starts.
        PlayStoreStandIn.reset()
        app.get<ConsentManager>().grant()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { until("the user is free") { !app.get<SubscriptionManager>().isPremium() } }
    }

    /**
     * Reads the hammer's current state from the first emission of the state stream; the hammer
     * entry must be present.
     */
    private fun hammerProgress() = app.get<ToolStateStore>().stateStream().blockingFirst()[ToolType.Hammer]!!.repairProgress

    /** The broken-tool dialog as the excavation opens it; its video button asks for the rewarded ad. */
    private fun watchVideo(activity: MainActivity, toEnd: Boolean) {
        // The flag is set before the dialog opens, so the rewarded ad requested by the click
        // either runs to its end or stops short, as asked.
        AdServer.watchRewardedToEnd = toEnd
        BrokenToolDialog.show(activity.supportFragmentManager, ToolType.Hammer)
        // Idling commits the dialog's fragment transaction, so the dialog can then be found by its
        // tag.
        looper.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("BrokenDialog") as BrokenToolDialog
        dialog.requireView().findViewById<TextView>(R.id.videoBtn).performClick()
        until("the ad shows and closes the dialog") { activity.supportFragmentManager.findFragmentByTag("BrokenDialog") == null }
        // Ten 16 ms frames give the reward result time to reach the tool state before progress is
        // read.
        repeat(10) { looper.idleFor(Duration.ofMillis(16)) }
    }

    @Test
    fun `a free user sees the game screen's banner and a rewarded video watched to its end repairs the tool, a subscriber sees no banner`() {
        val activity = launch()
        val slot = { activity.findViewById<View>(R.id.bannerContainer) }
        // Waits for a visible container whose first child is a visible banner view of the 50-high
        // size.
        until("the banner loads on the game screen") {
            (slot()?.takeIf { it.visibility == View.VISIBLE } as? ViewGroup)?.getChildAt(0)
                .let { it is MoPubView && it.visibility == View.VISIBLE && it.adSize == MoPubView.MoPubAdSize.HEIGHT_50 }
        }
        // One more frame lets layout give positions to both the tutorial text and the slot.
        looper.idleFor(Duration.ofMillis(16))
        // the gallery's tutorial text (a new user's) ends above the banner, not under it
        activity.findViewById<View>(R.id.tutorialText)
            .let { assertTrue("${it.bottom} > ${slot().top}", it.isShown && slot().height > 0 && it.bottom <= slot().top) }
        // Two hits with the durability argument at 2 wear the hammer down to 0 progress.
        repeat(2) { app.get<ToolStateStore>().applyHit(ToolType.Hammer, ToolConfig(ToolType.Hammer, 2, 1, 3600, 0, 1, true)) }
        assertEquals(0f, hammerProgress(), 0.01f)

        watchVideo(activity, toEnd = false)
        // A video stopped short grants no repair.
        assertEquals(0f, hammerProgress(), 0.01f)

        watchVideo(activity, toEnd = true)
        // A video watched to its end completes the repair, exactly 1.
        assertEquals(1f, hammerProgress(), 0f)

        // a subscription (the store's own test key) takes the banner off the game screen
        TestStore.offer(SubscriptionPlan.Monthly, "$4.99")
        PlayStoreStandIn.setNextPurchase(TestStore.purchase(SubscriptionPlan.Monthly, "GPA.7777-8888"))
        TestStore.premiumManager(app, activity).purchase(SubscriptionPlan.Monthly)
        until("the banner goes") { slot().visibility == View.GONE }
        // Resetting the store and checking again ends the subscription, so the banner comes back
        // and later tests start with a free user.
        PlayStoreStandIn.reset()
        SubsManager.checkSubscription()
        until("the banner comes back") { slot().visibility == View.VISIBLE }
    }

    @Test
    fun `a session start shows the premium page of the subscription campaign`() {
        val activity = launch()
        server = CampaignServer().start()
        // The URL is set before the campaign client is initialised below.
        System.setProperty(Endpoint.URL_PROPERTY, server!!.url)
        // the campaign client, now pointed at the stand-in server, loads its campaigns
        val cache = File(app.cacheDir, "campaigns/context").apply { delete() }
        app.get<GandalfManager>().initGandalf()
        until("the campaigns load") { cache.exists() }

        // CampaignHandler is taken from the activity's scope, not from the app graph.
        activity.activityScope.get<CampaignHandler>().handleEvent(GameEvent.SessionStart)
        until("the premium page opens") { activity.supportFragmentManager.findFragmentById(R.id.nativeContainer) is PremiumFragment }
        val args = PremiumArgs.fromBundle(activity.supportFragmentManager.findFragmentById(R.id.nativeContainer)!!.arguments)
        // The premium page receives its entry point and layout through its arguments.
        assertEquals("Session Start", args.source)
        assertEquals(PremiumLayout.WeeklyNoTrial, args.screenType)
    }

    @Test
    fun `the ads warning dialog's timer ends with its activity`() {
        val errors = mutableListOf<Throwable>()
        // Errors that RxJava cannot deliver go to this handler instead of the default one, so the
        // test can see them.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            PlayStoreStandIn.reset()
            app.get<ConsentManager>().grant()
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            InterAttentionDialog.show(controller.get().supportFragmentManager, 500)
            looper.idle()
            // The dialog is shown and committed first; only then is the activity torn down through
            // pause, stop and destroy.
            controller.pause().stop().destroy()
            // Real time passes, so a timer the dialog started would have run out after the
            // activity is gone; idling then runs whatever it posted.
            Thread.sleep(1000)
            looper.idle()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Restores the default handler so that later tests are not affected.
            RxJavaPlugins.reset()
        }
    }
}

/** J17: no ads for a subscriber (the rule in AdsManager that the banner and full-screen ads follow). */
@RunWith(RobolectricTestRunner::class)
class PremiumAdsTest {
    @Test
    fun `ads stay off and tools stop wearing once the user subscribes`() {
        // Starts from a store with no purchase.
        PlayStoreStandIn.reset()
        val app = RuntimeEnvironment.getApplication()
        TestStore.offer(SubscriptionPlan.Monthly, "$4.99")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val premium = TestStore.premiumManager(app, activity)
        val consent = ConsentManager(app).apply { grant() }
        val campaigns = CampaignManager(GandalfManager(app, consent, GeneralPrefs(app)))
        val ads = AdsManager(app, premium, consent, ForegroundTracker, campaigns).apply { attach(activity) }
        // Records every value of the ads-allowed stream.
        val allowed = ads.observeAdsAllowed().test()
        val analytics = AnalyticsTracker(consent, FacebookAnalytics(app, consent), CrashReporter(app), FlurryAnalytics(app, consent))
        // Maps each tool config emission to whether the hammer wears.
        val hammerWears = ToolManager(RemoteConfigManager(ForegroundTracker), premium, DefaultPremiumSource(), ToolPrefs(app),
            ToolStateStore(ToolPrefs(app), analytics)).toolConfigs().map { it[ToolType.Hammer]!!.isWearable }.test()
        // Waits for the first emission, which for a free user says the hammer wears.
        TestStore.waitFor { hammerWears.values().isNotEmpty() }
        assertEquals(true, hammerWears.values().last())

        PlayStoreStandIn.setNextPurchase(TestStore.purchase(SubscriptionPlan.Monthly, "GPA.5555-6666"))
        premium.purchase(SubscriptionPlan.Monthly)
        TestStore.waitFor { allowed.values().lastOrNull() == false }
        // Exactly two values were emitted, so the purchase flipped the stream once and it did not
        // repeat.
        assertEquals(listOf(true, false), allowed.values())
        TestStore.waitFor { hammerWears.values().last() == false }

        // A subscriber's request for a rewarded video ends with a single Cancel event.
        val video = RewardedManager(ads, analytics, ActivityTracker(), campaigns).requestVideo(BrokenItemType.BrokenHammer, null).test()
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf(AdEvent.Cancel), video.values())

        // the subscription ends: ads come back (and no later test inherits a subscriber)
        PlayStoreStandIn.reset()
        // Checking again with an empty store ends the subscription, and the stream returns to
        // true.
        SubsManager.checkSubscription()
        TestStore.waitFor { allowed.values().lastOrNull() == true }
    }
}
