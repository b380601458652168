/*
 * Owns one ad wrapper per attached activity and decides whether ads may be shown. attach runs
 * these steps in order: subscribe to session resets, build the Advertizer with ad unit keys and
 * pre-cache flags, set the initial allowed state from premium status and consent, then follow a
 * combined paid and consent stream for changes. setAdsAllowed keeps the Advertizer's enabled flag,
 * the cached boolean and the subject in step. Impression events are mapped to campaign types by ad
 * unit id and sent to the campaign tracker. On destroy, all subscriptions are cleared and the
 * Advertizer is destroyed.
 */
package com.obnenor.archeology.ads

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingKeys
import app.campaign.CampaignManager
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import app.common.toMap
import app.common.observeOnMain
import app.common.observeSessionInactive
import com.obnenor.advertizer.Advertizer
import com.obnenor.gandalf.model.CampaignType
import com.digger.pixel3d.game.R
import com.mopub.network.ImpressionData
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject

class AdsManager(
    private val context: Context,
    private val subscriptionManager: SubscriptionManager,
    private val consentManager: ConsentManager,
    private val sessionEvents: ForegroundTracker,
    private val tracker: CampaignManager
) : ActivityScoped() {

    /**
     * Stays null until attach runs with an activity; every use goes through ?., so calls made
     * before then do nothing.
     */
    private var advertizer: Advertizer? = null
    private var adsAllowed = true
    /**
     * Replays the latest value to each new subscriber, and stays empty until attach calls
     * setAdsAllowed.
     */
    private val isAdsAllowedSubject = BehaviorSubject.create<Boolean>()

    private val disposables = CompositeDisposable()

    /**
     * Ads are allowed only for users who have not paid and have granted consent.
     */
    internal class AdsAllowedCombiner : BiFunction<Boolean, Boolean, Boolean> {

        // For example, paid=false with consent=true gives true, while paid=true or consent=false
        // gives false.
        override fun apply(paidStatus: Boolean, consentGranted: Boolean): Boolean {
            return !paidStatus && consentGranted
        }
    }

    @SuppressLint("CheckResult")
    private fun setupAdvertizer() {
        // If no activity is attached, nothing is built and advertizer stays null.
        getActivity()?.let { activity ->
            advertizer = Advertizer(activity, BillingKeys.isTestMode()) { keys ->
                keys.bannerAdUnitId =
                    if (context.resources.getBoolean(R.bool.isTablet))
                        BillingKeys.getActiveKeys().tabletBannerId()
                    else
                        BillingKeys.getActiveKeys().phoneBannerId()

                keys.interstitialAdUnitId = BillingKeys.getActiveKeys().interstitialId()
                keys.rewardedAdUnitId = BillingKeys.getActiveKeys().rewardedId()
                keys.oguryAssetKey = "<OGURY_ASSET_KEY>"
                keys.fyberAppKey = "<FYBER_APP_KEY>"
            }

            // Interstitials pre-cache both at start and afterwards, while rewarded ads pre-cache
            // only at start.
            advertizer?.configurator?.interstitial?.let {
                it.isAllowPreCache.set(true)
                it.isAllowPreCacheOnStart.set(true)
            }

            advertizer?.configurator?.rewarded?.let {
                it.isAllowPreCacheOnStart.set(true)
            }

            // Events are handled on the main thread; impressions whose ad unit id maps to no
            // campaign type are skipped.
            advertizer?.observeImpressionEvents()?.also { observable ->
                observable.observeOnMain().subscribeBy { data ->
                    campaignTypeOf(data)?.also { type ->
                        tracker.showWithParams(type, data.jsonRepresentation.toMap())
                    }
                }.addTo(disposables)
            }
        }
    }

    private fun subscribeSessionReset() {
        // Runs before setupAdvertizer in attach, so a session event that arrives first finds
        // advertizer null and is ignored.
        observeSessionInactive(sessionEvents).subscribeBy {
            advertizer?.resetSession()
        }.addTo(disposables)
    }

    override fun onDestroy() {
        // Subscriptions are disposed before the Advertizer is destroyed, so no stream calls into
        // it afterwards.
        disposables.clear()
        advertizer?.destroy()
        getActivity()?.lifecycle?.removeObserver(this)
        super.onDestroy()
    }

    fun getAdvertizer(): Advertizer? {
        return advertizer
    }

    override fun attach(activity: AppCompatActivity) {
        super.attach(activity)

        subscribeSessionReset()
        setupAdvertizer()

        // Sets the state right away, because combineLatest emits nothing until both sources have
        // emitted.
        setAdsAllowed(!subscriptionManager.isPremium() && consentManager.isGranted())

        // The filter drops values equal to the current state. For example, if ads are allowed and
        // the user becomes paid, the combiner gives false, the filter passes it and ads are
        // disabled.
        Observable.combineLatest(subscriptionManager.observePaidStatus(),
            consentManager.granted, AdsAllowedCombiner())
            .distinctUntilChanged()
            .filter { status: Boolean -> status != isAdsAllowed() }
            .subscribeBy { status -> setAdsAllowed(status) }.addTo(disposables)
    }

    fun isAdsAllowed(): Boolean {
        return adsAllowed
    }

    fun observeAdsAllowed(): Observable<Boolean> {
        // setAdsAllowed can push the same value again, for instance on a second attach;
        // distinctUntilChanged keeps subscribers from seeing that repeat.
        return isAdsAllowedSubject.distinctUntilChanged()
    }

    private fun setAdsAllowed(allowed: Boolean) {
        // The Advertizer is updated before the cached flag and the subject, so observers are
        // notified only after it already has the new state.
        advertizer?.setEnabled(allowed)
        adsAllowed = allowed
        isAdsAllowedSubject.onNext(allowed)
    }

    private fun campaignTypeOf(data: ImpressionData): CampaignType? {
        // A null ad unit id, or one matching no active key, gives null; both the phone and tablet
        // banner ids map to BANNER, whichever one this device uses.
        return data.adUnitId?.let { adUnitId ->
            when (adUnitId) {
                BillingKeys.getActiveKeys().interstitialId() -> CampaignType.INTERSTITIAL
                BillingKeys.getActiveKeys().rewardedId() -> CampaignType.REWARDED_VIDEO
                BillingKeys.getActiveKeys().phoneBannerId(),
                BillingKeys.getActiveKeys().tabletBannerId() -> CampaignType.BANNER
                else -> null
            }
        }
    }
}
