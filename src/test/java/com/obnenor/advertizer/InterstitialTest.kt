/*
 * Drives Advertizer with an AppCompat activity on Robolectric's main looper. One test follows an
 * interstitial request through its callback: ready, show, close and one impression. The other
 * checks that a banner view swapped in after show calls is loaded once. Ad work is posted to the
 * main looper, so every step idles it before asserting.
 */
package com.obnenor.advertizer

import android.os.Looper
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingKeys
import com.digger.pixel3d.game.R
import com.obnenor.advertizer.ads.FullScreenAds
import com.mopub.mobileads.MoPubView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
/** The interstitial and the banner through the MoPub stand-in (the rewarded video is tested from the broken-tool dialog: AdsJobsTest). */
class InterstitialTest {

    /**
     * The theme is set before setup creates the activity's views, because AppCompat needs an
     * AppCompat theme to inflate them.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    /**
     * Ad unit ids come from the active billing keys, the same ids the impression assertion
     * compares against.
     */
    private val advertizer = Advertizer(activity, BillingKeys.isTestMode()) { keys ->
        keys.rewardedAdUnitId = BillingKeys.getActiveKeys().rewardedId()
        keys.interstitialAdUnitId = BillingKeys.getActiveKeys().interstitialId()
    }
    /**
     * Holds the callback names in the order they arrive.
     */
    private val events = mutableListOf<String>()

    @After
    fun tearDown() {
        advertizer.destroy()
    }

    @Test
    fun `the interstitial loads, hands over its show action, shows and reports its impression`() {
        // Subscribing before the request ensures the impression cannot be missed.
        val impressions = advertizer.observeImpressionEvents().test()
        shadowOf(Looper.getMainLooper()).idle()
        advertizer.requestFullScreenAd(FullScreenAds.Type.INTERSTITIAL, object : FullScreenAds.RequestCallback(5) {
            override fun onReady(isPreloaded: Boolean, showAction: Runnable?) {
                events += "ready"
                // The test runs the handed-over show action itself, so the expected order is
                // ready, then show, then closed.
                showAction?.run()
            }
            override fun onStartShow() { events += "show" }
            override fun onClosed(completed: Boolean) { events += "closed $completed" }
        })
        // Several idles let posted steps that post further steps run to the end.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(listOf("ready", "show", "closed true"), events)
        assertEquals(BillingKeys.getActiveKeys().interstitialId(), impressions.values().single().adUnitId)
    }

    @Test
    fun `a banner view assigned after repeated shows loads one ad`() {
        val loads = mutableListOf<MoPubView>()
        // Each view records itself whenever loadAd is called on it, so loads can be counted per
        // view by identity.
        fun view() = object : MoPubView(activity) {
            override fun loadAd(adSize: MoPubAdSize) { loads += this }
        }.apply { layoutParams = ViewGroup.LayoutParams(0, 0) }
        advertizer.banner.setBannerView(view())
        repeat(2) { advertizer.banner.show() }
        shadowOf(Looper.getMainLooper()).idle()
        val next = view()
        advertizer.banner.setBannerView(next)
        shadowOf(Looper.getMainLooper()).idle()
        // Only loads on the replacement view are counted: exactly one, however many show calls
        // came before it.
        assertEquals(1, loads.count { it === next })
    }
}
