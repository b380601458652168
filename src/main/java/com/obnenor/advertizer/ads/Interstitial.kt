/*
 * Wraps one MoPubInterstitial behind the FullScreenAds request flow. requestShow waits for the
 * first init value and then, on the main thread, queues the request. It resolves a per-request
 * SingleSubject at once from a ready ad, or after load() through the listener callbacks, and one
 * timeout covers both waits. onLoaded and current are shared by that chain and the callbacks, and
 * disposeRequest clears both. A dismissal ends the request and calls preload to fetch the next ad.
 */
package com.obnenor.advertizer.ads

import android.app.Activity
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.obnenor.advertizer.Advertizer
import com.obnenor.advertizer.common.Configurator
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.SingleSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The MoPub interstitial. A request waits for the SDK, loads (or takes the cached ad), then hands
 * the caller a show action through onReady; a pre-cache request only loads.
 */
class Interstitial(private val activity: Activity,
                   private val config: Configurator.Interstitial,
                   private val initialized: BehaviorSubject<Long>,
                   screenTypes: Observer<FullScreenAds.Type>?) : FullScreenAds(screenTypes),
    MoPubInterstitial.InterstitialAdListener {

    /**
     * Built lazily by load and reused; release destroys and nulls it, so a later load builds a new
     * one.
     */
    private var interstitial: MoPubInterstitial? = null
    /**
     * Null while no request waits, so callbacks from a preload resolve nothing. Its value reaches
     * onReady as preloaded: true for a ready cached ad, false for a fresh load.
     */
    private var onLoaded: SingleSubject<Boolean>? = null
    /**
     * Compared by identity in show, so a Runnable handed out for an older request does nothing.
     */
    private var current: RequestCallback? = null
    private var shown = false

    init {
        init()
    }

    override val adType: Type = Type.INTERSTITIAL
    override val isOnScreen: Boolean get() = shown
    override fun resetSession() {}

    fun preload() {
        // A null ad counts as not ready, so the first preload creates one.
        if (config.isAllow.get() && config.isAllowPreCache.get() && interstitial?.isReady != true) load()
    }

    private fun load() {
        val ad = interstitial ?: MoPubInterstitial(activity, config.adUnitId).also {
            // The listener is set before the first load so its callbacks reach onLoaded.
            it.setInterstitialAdListener(this)
            interstitial = it
        }
        ad.load()
    }

    override fun requestShow(request: RequestCallback?) {
        super.requestShow(request)
        if (request == null) return
        if (!config.isAllow.get()) {
            request.onCanceled(Advertizer.CancelCause.ADS_DISABLED)
            return
        }
        // A new request replaces current and onLoaded, so callbacks resolve only the latest
        // request.
        current = request
        val loaded = SingleSubject.create<Boolean>()
        onLoaded = loaded
        flowDisposable = initialized.firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (!request.isPreCache) notifyFullScreenShowRequest()
                request.onAddToQueue()
                // a cached ad is ready at once
                if (interstitial?.isReady == true) loaded.onSuccess(true) else load()
                loaded
            }
            .timeout(request.timeOutSec ?: config.loadTimeOutSec.get().toLong(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({ preloaded ->
                if (request.isPreCache) {
                    disposeRequest()
                } else {
                    request.onReady(preloaded, Runnable { show(request) })
                }
            }, { error ->
                disposeRequest()
                // State is cleared before onError, so a request started from that callback is not
                // wiped afterwards.
                request.onError(Advertizer.Error.fromThrowable(error))
            })
    }

    private fun show(request: RequestCallback) {
        if (current !== request) return
        // A null ad or a false show ends the request as NO_FILL.
        if (interstitial?.show() != true) {
            disposeRequest()
            request.onError(Advertizer.Error.NO_FILL)
        }
    }

    override fun disposeRequest() {
        onLoaded = null
        current = null
        super.disposeRequest()
    }

    override fun release() {
        cancel(Advertizer.CancelCause.MANUAL)
        interstitial?.destroy()
        interstitial = null
        super.release()
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
        Timber.d("MOPUB onInterstitialLoaded")
        onLoaded?.onSuccess(false)
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
        Timber.d("MOPUB onInterstitialFailed ${errorCode.name}")
        onLoaded?.onError(Advertizer.Error.fromMoPubErrorCode(errorCode))
    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
        shown = true
        current?.onStartShow()
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
        onClick.onNext(System.currentTimeMillis())
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
        shown = false
        // Read before disposeRequest clears current, so the callbacks still reach the request.
        val request = current
        disposeRequest()
        request?.onCompleteShown()
        request?.onClosed(true)
        preload()
    }
}
