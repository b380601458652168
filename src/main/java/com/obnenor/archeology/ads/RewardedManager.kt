/*
 * Requests a rewarded full-screen ad through AdsManager's advertizer and reports its progress as a
 * stream of AdEvent values. requestVideo cancels any earlier request, stores the reward callback
 * and turns the advertizer's request callbacks into events and analytics. The callback runs only
 * after a completed view and only once the activity is resumed; a user close, a cancel or an error
 * drops it. fullScreenAd and callback are shared state, and each new request replaces them.
 */
package com.obnenor.archeology.ads

import com.obnenor.advertizer.Advertizer
import com.obnenor.advertizer.ads.FullScreenAds
import app.analytics.AnalyticsTracker
import app.model.status.AdResult
import app.model.status.BrokenItemType
import app.campaign.CampaignManager
import app.util.ActivityTracker
import app.common.runOnMainThread
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber

class RewardedManager internal constructor(
    private val adsManager: AdsManager,
    private val analytics: AnalyticsTracker,
    private val activityTracker: ActivityTracker,
    private val adsTracker: CampaignManager
) : ActivityScoped() {

    /**
     * Handle of the current request, kept so cancelRequest can cancel it.
     */
    private var fullScreenAd: FullScreenAds? = null
    /**
     * Pending reward action; null means there is nothing to run.
     */
    private var callback: AdsAction? = null

    override fun onDestroy() {
        super.onDestroy()
    }

    // Runs the reward callback now if the activity is resumed, otherwise on its next resume.
    private fun releaseWhenResumed() {
        // The callback may have been cleared by the time this runs on the main thread, so it is
        // checked again here. If the first value of the resumed stream is false, it waits for the
        // next true value, once.
        runOnMainThread {
            if (callback == null)
                return@runOnMainThread
            if (activityTracker.selectResumedSubject(true).blockingFirst()) {
                releaseCallback()
            } else {
                activityTracker.selectResumedSubject(true)
                    .filter { it == true }
                    .take(1)
                    .subscribeBy { releaseCallback() }
            }
        }
    }


    /**
     * Errors thrown by the callback are logged, not passed on, and the finally block clears it so
     * the same callback runs at most once.
     */
    private fun releaseCallback() {
        try {
            callback?.execute()
        } catch (ex: Throwable) {
            Timber.e(ex)
        } finally {
            callback = null
        }
    }

    fun cancelRequest() {
        Timber.i("cancelRequest")
        // With NEW_REQUEST as the cause, the old listener's onCanceled emits no Cancel event; it
        // only clears the callback.
        fullScreenAd?.cancel(Advertizer.CancelCause.NEW_REQUEST)
        fullScreenAd = null
        callback = null
    }

    fun requestVideo(itemType: BrokenItemType, callback: AdsAction?): Observable<AdEvent> {
        Timber.i("requestVideo")
        // The cancel must come before the new callback is stored, because cancelRequest nulls
        // callback.
        cancelRequest()
        // A BehaviorSubject replays the latest event, so a subscriber that subscribes after return
        // still sees an ErrorNoFill emitted synchronously below.
        val subject = BehaviorSubject.create<AdEvent>()
        val advertizer = adsManager.getAdvertizer()
        if (advertizer == null) {
            subject.onNext(AdEvent.ErrorNoFill)
        } else {
            this.callback = callback

            val loadListener = object : FullScreenAds.RequestCallback(30) {
                override fun onAddToQueue() {
                    logState(AdEvent.Load)
                    subject.onNext(AdEvent.Load)
                }

                override fun onStartShow() {
                    logState(AdEvent.Show)
                    subject.onNext(AdEvent.Show)
                    analytics.trackRewardedVideoRequest(itemType, AdResult.Success)
                }

                override fun onClosed(completed: Boolean) {
                    if (completed) {
                        logState(AdEvent.Complete)
                        subject.onNext(AdEvent.Complete)
                        // Only a completed view releases the reward; a close before completion
                        // emits CancelByUser and drops the callback.
                        releaseWhenResumed()
                    } else {
                        logState(AdEvent.CancelByUser)
                        subject.onNext(AdEvent.CancelByUser)
                        this@RewardedManager.callback = null
                    }
                }

                override fun onCanceled(cause: Advertizer.CancelCause) {
                    if (cause != Advertizer.CancelCause.NEW_REQUEST) {
                        logState(AdEvent.Cancel)
                        subject.onNext(AdEvent.Cancel)
                    }
                    this@RewardedManager.callback = null
                }

                override fun onError(error: Advertizer.Error) {
                    this@RewardedManager.callback = null
                    // NO_FILL and TIME_OUT both map to ErrorNoFill. Any other error emits nothing
                    // and only clears the callback.
                    when (error) {
                        Advertizer.Error.NO_FILL,
                        Advertizer.Error.TIME_OUT -> {
                            logState(AdEvent.ErrorNoFill)
                            subject.onNext(AdEvent.ErrorNoFill)
                            analytics.trackRewardedVideoRequest(itemType, AdResult.NoFill)
                        }
                        Advertizer.Error.NO_INTERNET -> {
                            logState(AdEvent.ErrorNoInternet)
                            subject.onNext(AdEvent.ErrorNoInternet)
                            analytics.trackRewardedVideoRequest(itemType, AdResult.NoInternet)
                        }
                        else -> Unit
                    }
                }

                override fun onClick() {
                    super.onClick()
                    adsTracker.showRewardedVideo()
                }
            }
            fullScreenAd = advertizer.requestFullScreenAd(FullScreenAds.Type.REWARDED, loadListener)
        }
        // serialize keeps onNext calls from different threads in order, an error becomes a Cancel
        // item, and events are delivered on the main thread.
        return subject.serialize()
            .onErrorReturnItem(AdEvent.Cancel)
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun logState(state: AdEvent) {
        Timber.i("rewarded state : $state")
    }

}
