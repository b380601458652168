/*
 * Wraps MoPub rewarded video in a one-shot RxJava flow that drives a caller's RequestCallback
 * through initialization, load, show start, completion and close. Each requestShow creates fresh
 * SingleSubjects, which the MoPub listener callbacks below complete. startRewardedFlow zips these
 * subjects in stage order, so each callback on the request fires only once its event and every
 * earlier stage have produced a value. An AtomicBoolean shared between the completed and closed
 * callbacks decides whether the close counts as rewarded. Completion times also pass through a
 * long-lived PublishSubject that records shown ads in preferences.
 */
package com.obnenor.advertizer.ads

import com.obnenor.advertizer.Advertizer
import com.obnenor.advertizer.common.AdvertizerPreferences
import com.obnenor.advertizer.common.Configurator
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos

import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import timber.log.Timber

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class Rewarded(private val config: Configurator.Rewarded,
               private val initialized: BehaviorSubject<Long>,
               private val prefs: AdvertizerPreferences,
               screenTypes: Observer<FullScreenAds.Type>) : FullScreenAds(screenTypes), MoPubRewardedVideoListener {

    /**
     * Per-request signals, replaced by startRewardedFlow and nulled by disposeRequest. Callbacks
     * reach them through ?. so events that arrive while no request is active are dropped.
     */
    private var onLoaded: SingleSubject<Long>? = null
    private var onShow: SingleSubject<Long>? = null
    private var onShown: SingleSubject<Long>? = null
    /**
     * Set only when MoPub reports completion and read on close. It is reset on subscribe, on
     * success and in disposeRequest so one request's reward cannot leak into the next.
     */
    private val onCompleteShown = AtomicBoolean(false)
    private var onClosed: SingleSubject<Boolean>? = null

    /**
     * Spans all requests and is completed only in release.
     */
    private val onShownObservable = PublishSubject.create<Long>()

    init {
        init()
    }

    override fun init() {
        super.init()
        if (config.isAllow.get()) {
            Timber.d("init()")

            // distinctUntilChanged drops a repeated identical timestamp and the filter drops zero
            // or negative values, so each completion time is registered at most once in a row.
            addDisposable(onShownObservable
                .distinctUntilChanged()
                .filter(Predicate<Long> { it > 0 })
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<Long> {
                    prefs.registerRewardedShown(it)
                }))
        }
    }

    override fun release() {
        Timber.d("releaseSDK()")
        // The listener is detached before teardown so MoPub callbacks no longer push into subjects
        // that are being dropped.
        MoPubRewardedVideos.setRewardedVideoListener(null)

        onShownObservable.onComplete()

        cancel(Advertizer.CancelCause.MANUAL)

        super.release()
    }

    override val adType: Type get() = Type.REWARDED
    override fun resetSession() {}

    /**
     * True only between the started and closed callbacks. With no active request, onShow is null,
     * so the first comparison is false.
     */
    override val isOnScreen: Boolean get() = onShow?.hasValue() == true && onClosed?.hasValue() == false

    override fun requestShow(request: RequestCallback?) {
        super.requestShow(request)
        if (request == null) return

        if (!config.isAllow.get()) {
            request.onCanceled(Advertizer.CancelCause.ADS_DISABLED)
        } else {
            startRewardedFlow(request)
        }
    }

    private fun startRewardedFlow(request: RequestCallback) {
        // The new subjects replace any earlier ones, so listener callbacks from now on feed this
        // request.
        onLoaded = SingleSubject.create()
        onShow = SingleSubject.create()
        onShown = SingleSubject.create()
        onClosed = SingleSubject.create()

        MoPubRewardedVideos.setRewardedVideoListener(this)

        // first(0L) takes the first initialization value, or 0 if the subject completes empty.
        // zipWith subscribes to onLoaded at once and keeps only its load time.
        initialized
            .first(0L)
            .doOnSuccess(Consumer<Long> {
                Timber.d("RSHOW: initialized($it)")
            })
            .zipWith(onLoaded!!, object : BiFunction<Long, Long, Long> {
                override fun apply(t1: Long, t2: Long): Long = t2
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(Consumer<Long> { loadedTime ->
                Timber.d("RSHOW: onLoaded($loadedTime)")
                // onReady gets true only for a load value of exactly 0.
                request.onReady(loadedTime == 0L)

                // A negative value is read as a negated MoPubErrorCode ordinal. For example, minus
                // the NO_CONNECTION ordinal throws NoInternetException and any other negative
                // value throws NoFillException. Throwing here ends the chain through onError.
                if (loadedTime < 0) {
                    when (Math.abs(loadedTime.toInt())) {
                        MoPubErrorCode.NO_CONNECTION.ordinal,
                        MoPubErrorCode.INTERNAL_ERROR.ordinal -> throw Advertizer.NoInternetException()
                        else -> throw Advertizer.NoFillException()
                    }
                }

                if (isAppForeground()) {
                    // Pre-cache requests stop after loading, and no show is started for them.
                    if (!request.isPreCache) {
                        Timber.d("RSHOW: request show")

                        MoPubRewardedVideos.showRewardedVideo(config.adUnitId)
                    } else {
                        Timber.d("RSHOW: skip show because PreCache")
                    }
                } else { // if not foreground

                    Timber.d("RSHOW: app in background")

                    cancel(Advertizer.CancelCause.APP_IN_BACKGROUND)
                }
            })
            .zipWith(onShow!!, object : BiFunction<Long, Long, Long> {
                override fun apply(t1: Long, t2: Long): Long = t1
            })
            .doOnSuccess(Consumer<Long> {
                Timber.d("RSHOW: request.onStartShow($it)")

                request.onStartShow()
            })
            .timeout(request.timeOutSec ?: config.loadTimeOutSec.get().toLong(), TimeUnit.SECONDS)
            .zipWith(onShown!!, object : BiFunction<Long, Long, Long> {
                override fun apply(t1: Long, t2: Long): Long = t2
            })
            .doOnSuccess(Consumer<Long> { complete ->
                if (complete > 0L) {
                    Timber.d("RSHOW: request.onCompleteShown($complete)")

                    request.onCompleteShown()
                }
            })
            .zipWith(onClosed!!, object : BiFunction<Long, Boolean, Boolean> {
                override fun apply(t1: Long, t2: Boolean): Boolean = t2
            })
            .doOnSuccess(Consumer<Boolean> {
                Timber.d("RSHOW: request.onClosed($it)")

                request.onClosed(it)
            })
            .doOnDispose(Action { Timber.d("RSHOW: doOnDispose") })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Boolean> {
                override fun onSuccess(result: Boolean) {
                    onCompleteShown.set(false)
                    Timber.d("RSHOW: onSuccess")
                }

                override fun onSubscribe(d: Disposable) {
                    if (!request.isPreCache) {
                        notifyFullScreenShowRequest()
                    }

                    onCompleteShown.set(false)

                    // The disposable is stored before tryToLoad, because tryToLoad can complete
                    // onLoaded synchronously and run the chain at once.
                    flowDisposable = d

                    request.onAddToQueue()
                    tryToLoad()

                    Timber.d("RSHOW: onSubscribe")
                }

                override fun onError(e: Throwable) {
                    // The flow is disposed and the throwable is mapped to an Advertizer.Error
                    // before it reaches the caller.
                    flowDisposable?.dispose()

                    request.onError(Advertizer.Error.fromThrowable(e))
                    Timber.d("RSHOW: onError ${e.message}")
                }
            })
    }

    private fun tryToLoad() {
        try {
            // If MoPub already holds an ad for this unit, onLoaded completes immediately with the
            // current time. Otherwise onRewardedVideoLoadSuccess completes it later.
            if (MoPubRewardedVideos.hasRewardedVideo(config.adUnitId)) {
                onLoaded?.onSuccess(System.currentTimeMillis())

                Timber.d("RewardedVideo - already loaded")
            } else {
                MoPubRewardedVideos.loadRewardedVideo(config.adUnitId)

                Timber.d("RewardedVideo - request load")
            }
        } catch (ex: Exception) {
            // A failed load call is routed into onLoaded so the flow ends through onError. The
            // finally keeps the log line even if signalling throws.
            try {
                onLoaded?.onError(ex)
            } finally {
                Timber.d("RewardedVideo - request load error ${ex.message}")
            }
        }
    }

    override fun disposeRequest() {
        MoPubRewardedVideos.setRewardedVideoListener(null)

        // The subjects are dropped after the listener is detached, so no callback can reach a
        // half-cleared request.
        onLoaded = null
        onShow = null
        onShown = null
        onClosed = null

        onCompleteShown.set(false)

        super.disposeRequest()

        Timber.d("----------------------- disposeRequest ------------------------")
    }

    override fun onRewardedVideoLoadSuccess(adUnitId: String) {
        onLoaded?.onSuccess(System.currentTimeMillis())

        Timber.d("MOPUB onRewardedVideoLoadSuccess")
    }

    override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
        try {
            // Load failure is reported through onShown. The zip subscribed to onShown when the
            // chain started, so this error ends the whole flow. It is sent only while onShown is
            // observed and has no value yet.
            if (onShown?.hasObservers() == true && onShown?.hasValue() == false) {
                onShown?.onError(Advertizer.Error.fromMoPubErrorCode(errorCode))
            }
        } finally {
            Timber.d("MOPUB onRewardedVideoLoadFailure ${errorCode.name} (${errorCode.toString()})")
        }
    }

    override fun onRewardedVideoStarted(adUnitId: String) {
        try {
            // The catch keeps any exception from signalling out of the MoPub callback.
            onShow?.onSuccess(System.currentTimeMillis())
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            Timber.d("MOPUB onRewardedVideoStarted")
        }
    }

    override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
        // Playback errors end the flow through onShown's error path.
        onShown?.onError(Advertizer.Error.fromMoPubErrorCode(errorCode))

        Timber.d("MOPUB onRewardedVideoPlaybackError  $adUnitId ${errorCode.name}")
    }

    override fun onRewardedVideoClicked(adUnitId: String) {
        onClick.onNext(System.currentTimeMillis())

        Timber.d("MOPUB onRewardedVideoClicked $adUnitId")
    }

    override fun onRewardedVideoClosed(adUnitId: String) {
        Timber.d("MOPUB onRewardedVideoClosed $adUnitId")

        // If completion fired first, onShown already holds its time and onClosed gets true. If the
        // ad closed early, onShown gets 0, so onCompleteShown is skipped and onClosed gets false.
        val isCompleted = onCompleteShown.get()

        if (!isCompleted) {
            onShown?.onSuccess(0)
        }

        onClosed?.onSuccess(isCompleted)
    }

    override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
        val time = System.currentTimeMillis()

        onCompleteShown.set(true)
        // The same timestamp feeds both the request flow and the preference recorder set up in
        // init.
        onShown?.onSuccess(time)
        onShownObservable.onNext(time)

        Timber.d("MOPUB onRewardedVideoCompleted")
    }
}
