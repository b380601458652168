package com.obnenor.advertizer

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.ads.callback.AdRewardCallback
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.billing.BillingKeys
import app.modules.common.consent.ConsentManager
import app.tools.ToolConfig
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import app.tools.ToolType
import com.digger.pixel3d.game.R
import com.mopub.mobileads.AdServer
import com.obnenor.advertizer.ads.FullScreenAds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedRepairTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    private val consent = ConsentManager(app)
    private val tools = ToolStateStore(ToolPrefs(app),
        AnalyticsTracker(consent, FacebookAnalytics(app, consent), CrashReporter(app), FlurryAnalytics(app, consent)))
    private val advertizer = Advertizer(activity, BillingKeys.isTestMode()) { keys ->
        keys.rewardedAdUnitId = BillingKeys.getActiveKeys().rewardedId()
        keys.interstitialAdUnitId = BillingKeys.getActiveKeys().interstitialId()
    }
    private val events = mutableListOf<String>()

    @After
    fun tearDown() {
        AdServer.watchRewardedToEnd = true
        advertizer.destroy()
    }

    private fun breakHammer() {
        val config = ToolConfig(ToolType.Hammer, 2, 1, 3600, 0, 1, true)
        repeat(2) { tools.applyHit(ToolType.Hammer, config) }
        assertEquals(0f, progress(), 0.01f)
    }

    private fun progress() = tools.stateStream().blockingFirst()[ToolType.Hammer]!!.repairProgress

    /** What the broken-tool flow hands the ad: the reward runs after a view watched to its end. */
    private fun watchVideo(reward: AdRewardCallback) {
        advertizer.requestFullScreenAd(FullScreenAds.Type.REWARDED, object : FullScreenAds.RequestCallback(30) {
            override fun onStartShow() { events += "show" }
            override fun onCanceled(cause: Advertizer.CancelCause) {
                if (cause != Advertizer.CancelCause.NEW_REQUEST) events += "cancel $cause"
            }
            override fun onError(error: Advertizer.Error) { events += "error $error" }
            override fun onClosed(completed: Boolean) {
                events += "closed $completed"
                if (completed) reward.execute()
            }
        })
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun `a video watched to its end repairs the broken tool, one closed early does not`() {
        shadowOf(Looper.getMainLooper()).idle()
        breakHammer()

        AdServer.watchRewardedToEnd = false
        watchVideo(AdRewardCallback(ToolType.Hammer, tools))
        assertEquals(listOf("show", "closed false"), events)
        assertEquals(0f, progress(), 0.01f)

        AdServer.watchRewardedToEnd = true
        watchVideo(AdRewardCallback(ToolType.Hammer, tools))
        assertEquals(listOf("show", "closed false", "show", "closed true"), events)
        assertEquals(1f, progress(), 0f)
        assertEquals(1f, ToolPrefs(app).repairProgress(ToolType.Hammer).get(), 0f)
    }

    @Test
    fun `with ads switched off a video request is cancelled and nothing is repaired`() {
        shadowOf(Looper.getMainLooper()).idle()
        breakHammer()
        advertizer.setEnabled(false)
        watchVideo(AdRewardCallback(ToolType.Hammer, tools))
        assertEquals(listOf("cancel ADS_DISABLED"), events)
        assertEquals(0f, progress(), 0.01f)
    }

    @Test
    fun `the interstitial loads, hands over its show action, shows and reports its impression`() {
        val impressions = advertizer.observeImpressionEvents().test()
        shadowOf(Looper.getMainLooper()).idle()
        advertizer.requestFullScreenAd(FullScreenAds.Type.INTERSTITIAL, object : FullScreenAds.RequestCallback(5) {
            override fun onReady(isPreloaded: Boolean, showAction: Runnable?) {
                events += "ready"
                showAction?.run()
            }
            override fun onStartShow() { events += "show" }
            override fun onClosed(completed: Boolean) { events += "closed $completed" }
        })
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("ready", "show", "closed true"), events)
        assertEquals(BillingKeys.getActiveKeys().interstitialId(), impressions.values().single().adUnitId)
    }
}
