/*
 * Shows or hides a banner ad inside a fragment's banner container, following a stream of
 * ads-allowed flags from AdsManager. attach stores the fragment and its container and subscribes
 * on the main thread. A true value creates the MoPub view on first use, turns autorefresh on and
 * reports a banner event to the campaign handler. A false value turns autorefresh off and hides
 * the banner, and the container's visibility follows the flag. attach needs the fragment's view to
 * exist, and detach disposes the subscription and destroys the view.
 */
package com.obnenor.archeology.ads

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.obnenor.advertizer.Advertizer
import app.campaign.CampaignHandler
import app.campaign.CampaignManager
import app.campaign.GameEvent
import app.common.observeOnMain
import com.digger.pixel3d.game.R
import com.mopub.mobileads.MoPubView
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class BannerController(
    private val adsManager: AdsManager,
    private val campaignHandler: CampaignHandler,
    private val clickTracker: CampaignManager
) {

    private var bannerView: MoPubView? = null

    private var fragment: Fragment? = null
    private var container: ViewGroup? = null
    private var subscription: Disposable? = null

    private fun destroyBannerView() {
        bannerView?.destroy()
        bannerView = null
    }

    private fun hideBanner() {
        if (!isBannerVisible())
            return
        // With no advertizer this returns before autorefresh is touched, so the banner keeps its
        // current state.
        val advertizer = adsManager.getAdvertizer() ?: return
        bannerView?.autorefreshEnabled = false
        advertizer.banner.hide()
    }

    /**
     * A null view counts as hidden, so hideBanner does nothing before the first show.
     */
    private fun isBannerVisible(): Boolean {
        return bannerView != null && bannerView?.visibility == View.VISIBLE
    }

    private fun showBanner() {
        fragment ?: return
        val advertizer = adsManager.getAdvertizer() ?: return
        // A true value that arrives while the view is already VISIBLE is ignored, so the show call
        // and the campaign event are not sent again.
        if (isBannerVisible())
            return

        // The banner view is created once and added to the container on first show.
        if (bannerView == null) {
            // The view is built from the fragment's activity, with its height taken from the
            // banner_height dimension, its width wrapping content and centered horizontally.
            val bannerView = MoPubView(fragment!!.activity)
            this.bannerView = bannerView
            val bannerHeight =
                fragment!!.activity!!.resources.getDimensionPixelOffset(R.dimen.banner_height)
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                bannerHeight,
                Gravity.CENTER_HORIZONTAL
            )
            container?.addView(bannerView, layoutParams)
            // The advertizer gets the view and the click listener only when the view is created;
            // later shows reuse both.
            advertizer.banner.setBannerView(bannerView)
            setBannerListener(advertizer)
        }
        bannerView?.autorefreshEnabled = true
        advertizer.banner.show()
        campaignHandler.onEvent(GameEvent.Banner)
    }

    fun attach(fragment: Fragment) {
        this.fragment = fragment

        val bannerContainer = fragment.view!!.findViewById<ViewGroup>(R.id.bannerContainer)
        container = bannerContainer

        // Each flag is handled on the main thread: showBanner or hideBanner runs first, and then
        // the container becomes VISIBLE or GONE.
        subscription = adsManager.observeAdsAllowed()
            .observeOnMain()
            .subscribeBy { isAdsAllowed ->
                if (isAdsAllowed)
                    showBanner().also {
                        container?.visibility = View.VISIBLE
                    }
                else
                    hideBanner().also {
                        container?.visibility = View.GONE
                    }
                // After each change the parent is asked to recompute the transparent region of the
                // fragment's view.
                this.fragment?.view?.let { it.parent.requestTransparentRegion(it) }
            }
    }

    fun detach() {
        fragment = null
        subscription?.dispose()
        // Because bannerView is nulled here, the next attach and show builds a new view and
        // registers it again.
        destroyBannerView()
        container = null
    }

    private fun setBannerListener(advertizer: Advertizer) {
        advertizer.banner.setAppAddListener(object : BannerListenerAdapter() {
            override fun onBannerClicked(banner: MoPubView?) {
                super.onBannerClicked(banner)
                // Clicks are passed to the adapter first and then recorded through
                // CampaignManager.showBanner.
                clickTracker.showBanner()
            }
        })
    }
}
