package com.obnenor.advertizer

import androidx.appcompat.app.AppCompatActivity
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.network.ImpressionData
import com.mopub.network.ImpressionListener
import com.mopub.network.ImpressionsEmitter
import com.obnenor.advertizer.ads.Banner
import com.obnenor.advertizer.ads.FullScreenAds
import com.obnenor.advertizer.ads.Interstitial
import com.obnenor.advertizer.ads.Rewarded
import com.obnenor.advertizer.common.AdsKeys
import com.obnenor.advertizer.common.AdvertizerPreferences
import com.obnenor.advertizer.common.Configurator
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeoutException

/**
 * The app's ads on MoPub: one banner, one interstitial and one rewarded video, for the ad units
 * of [AdsKeys]. The SDK is initialised at once; [initialized] holds the time it finished.
 */
class Advertizer(activity: AppCompatActivity, private val testMode: Boolean, configure: (AdsKeys) -> Unit) {

    enum class CancelCause {
        NEW_REQUEST,
        MANUAL,
        ADS_DISABLED,
        APP_IN_BACKGROUND
    }

    enum class Error {
        NO_FILL,
        NO_INTERNET,
        TIME_OUT,
        UNKNOWN;

        companion object {
            fun fromThrowable(throwable: Throwable): Error = when (throwable) {
                is NoFillException -> NO_FILL
                is NoInternetException -> NO_INTERNET
                is TimeoutException -> TIME_OUT
                else -> UNKNOWN
            }

            /** Same reading as the rewarded flow's: no connection and internal errors are no internet. */
            fun fromMoPubErrorCode(code: MoPubErrorCode): Throwable = when (code) {
                MoPubErrorCode.NO_CONNECTION,
                MoPubErrorCode.INTERNAL_ERROR -> NoInternetException()
                MoPubErrorCode.NETWORK_TIMEOUT -> TimeoutException(code.toString())
                else -> NoFillException()
            }
        }
    }

    class NoInternetException : Exception("No internet")

    class NoFillException : Exception("No fill")

    private val keys = AdsKeys().also(configure)
    val configurator = Configurator(keys)

    private val initialized = BehaviorSubject.create<Long>()
    private val prefs = AdvertizerPreferences(activity)
    private val fullScreenRequests = PublishSubject.create<FullScreenAds.Type>()
    private val impressions = PublishSubject.create<ImpressionData>()
    private val impressionListener = ImpressionListener { _, data -> data?.let { impressions.onNext(it) } }

    val banner = Banner(configurator.banner, initialized)
    private val interstitial = Interstitial(activity, configurator.interstitial, initialized, fullScreenRequests)
    private val rewarded = Rewarded(configurator.rewarded, initialized, prefs, fullScreenRequests)

    init {
        ImpressionsEmitter.addListener(impressionListener)
        val sdkConfiguration = SdkConfiguration.Builder(keys.rewardedAdUnitId)
            .withMediatedNetworkConfiguration("com.mopub.mobileads.OguryAdapterConfiguration",
                mapOf("asset_key" to keys.oguryAssetKey))
            .withMediatedNetworkConfiguration("com.mopub.mobileads.FyberAdapterConfiguration",
                mapOf("appID" to keys.fyberAppKey))
            .build()
        MoPub.initializeSdk(activity, sdkConfiguration, SdkInitializationListener {
            if (testMode) Timber.d("MoPub initialized")
            // The pre-cache flags are set by the app right after construction, so they are read here.
            if (configurator.interstitial.isAllowPreCacheOnStart.get()) interstitial.preload()
            if (configurator.rewarded.isAllowPreCacheOnStart.get()) {
                MoPubRewardedVideos.loadRewardedVideo(configurator.rewarded.adUnitId)
            }
            initialized.onNext(System.currentTimeMillis())
        })
    }

    /** Starts the ad's flow for [request]; its callbacks tell what happens. */
    fun requestFullScreenAd(type: FullScreenAds.Type, request: FullScreenAds.RequestCallback): FullScreenAds? {
        val ads = when (type) {
            FullScreenAds.Type.INTERSTITIAL -> interstitial
            FullScreenAds.Type.REWARDED -> rewarded
        }
        ads.requestShow(request)
        return ads
    }

    fun observeImpressionEvents(): Observable<ImpressionData> = impressions

    fun setEnabled(enabled: Boolean) {
        configurator.banner.isAllow.set(enabled)
        configurator.interstitial.isAllow.set(enabled)
        configurator.rewarded.isAllow.set(enabled)
        if (!enabled) {
            banner.hide()
            interstitial.cancel(CancelCause.ADS_DISABLED)
            rewarded.cancel(CancelCause.ADS_DISABLED)
        }
    }

    fun resetSession() {
        banner.resetSession()
        interstitial.resetSession()
        rewarded.resetSession()
    }

    fun destroy() {
        ImpressionsEmitter.removeListener(impressionListener)
        banner.release()
        interstitial.release()
        rewarded.release()
    }
}
