/*
 * Requests an interstitial ad while a splash screen is up, and drives the splash controller from
 * the ad's callbacks. requestSplashAd takes the request timeout from the splash type. Each outcome
 * then either hides the splash through scheduleHide or shows the ad. For a popup splash whose ad
 * was not preloaded, the show action is stored in pendingAction and an attention dialog is shown
 * first. The stored action runs later through runPendingAction or dispose.
 */
package com.obnenor.archeology.ads

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.obnenor.advertizer.Advertizer
import com.obnenor.advertizer.ads.FullScreenAds
import com.obnenor.archeology.app.MainActivity
import com.obnenor.archeology.app.SplashController
import com.obnenor.gandalf.model.internal.LoaderSplash
import com.obnenor.gandalf.model.internal.NoSplash
import com.obnenor.gandalf.model.internal.PopupSplash
import com.obnenor.gandalf.model.internal.Splashscreen
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import app.analytics.AnalyticsTracker
import app.model.status.AdErrorType
import app.campaign.CampaignManager
import app.campaign.GameEvent
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

class SplashAdController(
    private val activityRef: WeakReference<MainActivity>,
    private val adsManager: AdsManager,
    private val analytics: AnalyticsTracker,
    private val campaignManager: CampaignManager,
    private val popupController: SplashController
) {

    /**
     * Show action held back behind the popup dialog, null when nothing waits; it is cleared once
     * run, so it runs at most once.
     */
    private var pendingAction: Runnable? = null

    fun runPendingAction() {
        pendingAction?.run()
        pendingAction = null
    }

    internal fun requestSplashAd(event: GameEvent, splashscreen: Splashscreen) {
        // Drops an action left from an earlier request so it cannot show an ad for a previous
        // splash.
        pendingAction = null
        adsManager.getAdvertizer()?.apply {
            // The timeout reaches the callback in whole seconds, truncated: 3500 becomes 3.
            requestFullScreenAd(FullScreenAds.Type.INTERSTITIAL,
                object : FullScreenAds.RequestCallback(TimeUnit.MILLISECONDS.toSeconds(getTimeoutMillis(splashscreen))) {

                    override fun onAddToQueue() {
                        if (splashscreen is LoaderSplash) {
                            popupController.onSplashProgress(1)
                        }
                    }

                    override fun onClosed(completed: Boolean) {
                        popupController.scheduleHide(1)
                    }

                    override fun onClick() {
                        campaignManager.showInterstitial()
                    }

                    override fun onCanceled(cause: Advertizer.CancelCause) {
                        popupController.scheduleHide(1)
                    }

                    // Every error hides the splash. Only session-start requests are tracked:
                    // NO_FILL as NoAds, NO_INTERNET or TIME_OUT as NoInternet, and other errors
                    // are not tracked.
                    override fun onError(error: Advertizer.Error) {
                        popupController.scheduleHide(1)
                        if (event == GameEvent.SessionStart) {
                            when (error) {
                                Advertizer.Error.NO_FILL -> {
                                    analytics.trackSessionStartInterNotShown(AdErrorType.NoAds)
                                }
                                Advertizer.Error.NO_INTERNET,
                                Advertizer.Error.TIME_OUT -> {
                                    analytics.trackSessionStartInterNotShown(AdErrorType.NoInternet)
                                }
                                else -> {
                                }
                            }
                        }
                    }

                    @SuppressLint("CheckResult")
                    override fun onReady(isPreloaded: Boolean, showAction: Runnable?) {
                        // When ads are not allowed it hides the splash and returns without showing.
                        if (!adsManager.isAdsAllowed()) {
                            popupController.scheduleHide(1)
                            return
                        }
                        // The ad is shown only while the activity is at least STARTED; otherwise
                        // the splash hides.
                        activityRef.get()?.also { activity ->
                            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                // Popup splash with an ad not preloaded: the ad waits behind the
                                // dialog, whose time is the splash time times 1000, e.g. 3 → 3000.
                                if (splashscreen is PopupSplash && !isPreloaded) {
                                    pendingAction = showAction
                                    showPopupFragment(activity, (splashscreen.time * 1000L).toLong())
                                    popupController.scheduleHide(1)
                                } else {
                                    // Otherwise the ad shows at once and visibility is updated one
                                    // second later on RxJava's computation scheduler; the
                                    // subscription is not kept, so it cannot be cancelled.
                                    showAction?.run()
                                    Observable.just(1)
                                        .delay(1, TimeUnit.SECONDS)
                                        .subscribeBy(onNext = { popupController.setVisibilityAsync(1) })
                                }
                            } else {
                                popupController.scheduleHide(1)
                            }
                        }
                    }

                    override fun onStartShow() {
                        super.onStartShow()
                        analytics.trackInterstitialShown()
                    }
                })
        }
    }

    /**
     * Rounds the type's timeout to the nearest whole value, e.g. 2999.6 → 3000; the when has no
     * else, so these three types cover every Splashscreen.
     */
    internal fun getTimeoutMillis(splashscreen: Splashscreen): Long {
        return when (splashscreen) {
            is LoaderSplash -> {
                splashscreen.maxTime
            }
            is PopupSplash -> {
                splashscreen.timeout
            }
            is NoSplash -> {
                splashscreen.timeout
            }
        }.roundToLong()
    }

    private fun showPopupFragment(activity: AppCompatActivity, time: Long) {
        InterAttentionDialog.show(activity.supportFragmentManager, time)
    }

    /**
     * Runs any deferred show action rather than dropping it.
     */
    fun dispose() {
        runPendingAction()
    }
}
