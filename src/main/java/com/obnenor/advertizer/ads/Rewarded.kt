package com.obnenor.advertizer.ads

import com.obnenor.advertizer.Advertizer
import com.obnenor.advertizer.common.AdvertizerPreferences
import com.obnenor.advertizer.common.Configurator
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

import g.b.f0.a
import g.b.f0.b
import g.b.f0.c
import g.b.q
import g.b.t
import g.b.y.f_2
import g.b.y.k_2
import g.b.v.b.a as AndroidSchedulers
import g.b.w.c as Disposable
import l.a.a as Timber

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class Rewarded(private val config: Configurator.Rewarded,
               private val initialized: a<Long>,
               private val prefs: AdvertizerPreferences,
               screenTypes: q<FullScreenAds.Type>) : FullScreenAds(screenTypes), MoPubRewardedVideoListener {

    private var onLoaded: c<Long>? = null
    private var onShow: c<Long>? = null
    private var onShown: c<Long>? = null
    private val onCompleteShown = AtomicBoolean(false)
    private var onClosed: c<Boolean>? = null

    private val onShownObservable = b.j<Long>()

    init {
        init()
    }

    override fun init() {
        super.init()
        if (config.isAllow().get()) {
            Timber.a("init()")

            addDisposable(onShownObservable
                .b()
                .a(k_2<Long> { it > 0 })
                .b(g.b.e0.b.b())
                .b(f_2<Long> {
                    prefs.registerRewardedShown(it)
                }))
        }
    }

    override fun release() {
        Timber.a("releaseSDK()")
        // Detaching the listener stops SDK callbacks from reaching a released instance.
        MoPubRewardedVideos.setRewardedVideoListener(null)

        onShownObservable.onComplete()

        cancel(Advertizer.CancelCause.MANUAL)

        super.release()
    }

    override fun getAdType(): Type = Type.REWARDED
    override fun resetSession() {}

    override fun isOnScreen(): Boolean = onShow?.c() == true && onClosed?.c() == false

    override fun requestShow(request: RequestCallback) {
        super.requestShow(request)

        if (!config.isAllow().get()) {
            request.onCanceled(Advertizer.CancelCause.ADS_DISABLED)
        } else {
            startRewardedFlow(request)
        }
    }

    private fun startRewardedFlow(request: RequestCallback) {
        // Fresh signals are made for each request, so results from an earlier flow cannot reach
        // this one.
        onLoaded = c.d()
        onShow = c.d()
        onShown = c.d()
        onClosed = c.d()

        MoPubRewardedVideos.setRewardedVideoListener(this)

        initialized
            .a(0L)
            .a(f_2<Long> {
                Timber.a("RSHOW: initialized($it)")
            })
            .a(onLoaded!!, object : g.b.y.b<Long, Long, Long> {
                // Keeps only the load time and drops the value from initialized.
                override fun apply(t1: Long, t2: Long): Long = t2
            })
            .a(AndroidSchedulers.a())
            .a(f_2<Long> { loadedTime ->
                Timber.a("RSHOW: onLoaded($loadedTime)")
                // Ready is reported as true only when the value is exactly 0; a load timestamp
                // gives false.
                request.onReady(loadedTime == 0L)

                if (loadedTime < 0) {
                    // A negative value is read as the negated ordinal of a MoPubErrorCode:
                    // NO_CONNECTION and INTERNAL_ERROR fail as no internet, any other code as no
                    // fill.
                    when (Math.abs(loadedTime.toInt())) {
                        MoPubErrorCode.NO_CONNECTION.ordinal,
                        MoPubErrorCode.INTERNAL_ERROR.ordinal -> throw Advertizer.NoInternetException()
                        else -> throw Advertizer.NoFillException()
                    }
                }

                // Nothing is shown from the background, and a pre-cache request only loads.
                if (isAppForeground()) {
                    if (!request.isPreCache()) {
                        Timber.a("RSHOW: request show")

                        MoPubRewardedVideos.showRewardedVideo(config.adUnitId)
                    } else {
                        Timber.a("RSHOW: skip show because PreCache")
                    }
                } else { // if not foreground

                    Timber.a("RSHOW: app in background")

                    cancel(Advertizer.CancelCause.APP_IN_BACKGROUND)
                }
            })
            .a(onShow!!, object : g.b.y.b<Long, Long, Long> {
                // Keeps the load time and ignores the start time from onShow.
                override fun apply(t1: Long, t2: Long): Long = t1
            })
            .a(f_2<Long> {
                Timber.a("RSHOW: request.onStartShow($it)")

                request.onStartShow()
            })
            .a(request.timeOutSec ?: config.loadTimeOutSec.get(), TimeUnit.SECONDS)
            .a(onShown!!, object : g.b.y.b<Long, Long, Long> {
                // Passes on the onShown value: the completion time, or 0 when the ad was closed
                // early.
                override fun apply(t1: Long, t2: Long): Long = t2
            })
            .a(f_2<Long> { complete ->
                if (complete > 0L) {
                    Timber.a("RSHOW: request.onCompleteShown($complete)")

                    request.onCompleteShown()
                }
            })
            .a(onClosed!!, object : g.b.y.b<Long, Boolean, Boolean> {
                // Passes on whether the ad was completed.
                override fun apply(t1: Long, t2: Boolean): Boolean = t2
            })
            .a(f_2<Boolean> {
                Timber.a("RSHOW: request.onClosed($it)")

                request.onClosed(it)
            })
            .a(g.b.y.a { Timber.a("RSHOW: doOnDispose") })
            .b(AndroidSchedulers.a())
            .a(AndroidSchedulers.a())
            .a(object : t<Boolean> {
                override fun onSuccess(result: Boolean) {
                    // Reset so the next flow starts as not completed.
                    onCompleteShown.set(false)
                    Timber.a("RSHOW: onSuccess")
                }

                override fun onSubscribe(d: Disposable) {
                    if (!request.isPreCache()) {
                        notifyFullScreenShowRequest()
                    }

                    onCompleteShown.set(false)

                    // This is stored before tryToLoad, which can fire onLoaded at once when an ad
                    // is already cached.
                    flowDisposable = d

                    request.onAddToQueue()
                    tryToLoad()

                    Timber.a("RSHOW: onSubscribe")
                }

                override fun onError(e: Throwable) {
                    flowDisposable?.dispose()

                    request.onError(Advertizer.Error.fromThrowable(e))
                    Timber.a("RSHOW: onError ${e.message}")
                }
            })
    }

    private fun tryToLoad() {
        try {
            // A cached ad counts as loaded right away instead of being loaded again.
            if (MoPubRewardedVideos.hasRewardedVideo(config.adUnitId)) {
                onLoaded?.onSuccess(System.currentTimeMillis())

                Timber.a("RewardedVideo - already loaded")
            } else {
                MoPubRewardedVideos.loadRewardedVideo(config.adUnitId)

                Timber.a("RewardedVideo - request load")
            }
        } catch (ex: Exception) {
            try {
                onLoaded?.onError(ex)
            } finally {
                Timber.a("RewardedVideo - request load error ${ex.message}")
            }
        }
    }

    override fun disposeRequest() {
        MoPubRewardedVideos.setRewardedVideoListener(null)

        // Once these are null, late SDK callbacks do nothing, because every use goes through a
        // safe call.
        onLoaded = null
        onShow = null
        onShown = null
        onClosed = null

        onCompleteShown.set(false)

        super.disposeRequest()

        Timber.a("----------------------- disposeRequest ------------------------")
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        onLoaded?.onSuccess(System.currentTimeMillis())

        Timber.a("MOPUB onRewardedVideoLoadSuccess")
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        try {
            if (onShown?.b() == true && onShown?.c() == false) {
                onShown?.onError(Advertizer.Error.fromMoPubErrorCode(errorCode))
            }
        } finally {
            Timber.a("MOPUB onRewardedVideoLoadFailure ${errorCode.name} (${errorCode.toString()})")
        }
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        try {
            // Errors are printed here and not thrown back into the SDK callback.
            onShow?.onSuccess(System.currentTimeMillis())
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            Timber.a("MOPUB onRewardedVideoStarted")
        }
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        onShown?.onError(Advertizer.Error.fromMoPubErrorCode(errorCode))

        Timber.a("MOPUB onRewardedVideoPlaybackError  $adUnitId ${errorCode.name}")
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        onClick.onNext(System.currentTimeMillis())

        Timber.a("MOPUB onRewardedVideoClicked $adUnitId")
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        Timber.a("MOPUB onRewardedVideoClosed $adUnitId")

        // Closing without completion still resolves onShown, with 0. The flow then moves on to
        // onClosed, and onCompleteShown is skipped because it needs a value above 0.
        val isCompleted = onCompleteShown.get()

        if (!isCompleted) {
            onShown?.onSuccess(0)
        }

        onClosed?.onSuccess(isCompleted)
    }

    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        val time = System.currentTimeMillis()

        // The flag must be set before onShown fires, because onRewardedVideoClosed reads it to
        // decide what to report.
        onCompleteShown.set(true)
        onShown?.onSuccess(time)
        onShownObservable.onNext(time)

        Timber.a("MOPUB onRewardedVideoCompleted")
    }
}
