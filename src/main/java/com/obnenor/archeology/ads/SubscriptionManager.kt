/*
 * Wraps the subscription SDK. init configures it, loads product prices into preferences and tracks
 * each successful purchase. Price loading is scheduled again through onSessionActive and guarded
 * by fetchingSkus so only one query is in flight. Status reads and streams both let the
 * force-premium flag from PremiumSource override the SDK, reporting ActivePaid whenever it is set.
 */
package com.obnenor.archeology.ads

import android.annotation.SuppressLint
import android.app.Application
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.subs.core.SubscriptionManager as SubsManager
import com.obnenor.subs.core.SubscriptionStatus
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import app.billing.BillingKeys
import app.billing.SubscriptionPlan
import app.analytics.AnalyticsTracker
import app.debug.premium.PremiumSource
import app.prefs.GeneralPrefs
import app.modules.common.foreground.ForegroundTracker
import app.purchase.PurchaseResult
import app.common.onSessionActive

class SubscriptionManager(
    private val application: Application,
    private val paidChecker: PremiumSource,
    private val activityHolder: ScreenNavigator,
    private val priceStore: GeneralPrefs,
    private val foregroundTracker: ForegroundTracker,
    private val analytics: AnalyticsTracker
    ) {

    /**
     * True while a price query is in flight; later calls are ignored until the callback resets it.
     */
    private var fetchingSkus: Boolean = false

    private fun loadSkuDetails() {
        if (!fetchingSkus) {
            fetchingSkus = true
            val skus = SubscriptionPlan.values().map { it.productId }
            SubsManager.querySkuDetails(skus) {
                // A null result stores nothing but still clears the flag, so a later reload can
                // run.
                if (it != null) {
                    for (detail in it) {
                        priceStore.getProductPref(detail.sku).set(detail.price)
                    }
                }
                fetchingSkus = false
            }
        }
    }

    private fun scheduleReload() {
        onSessionActive(foregroundTracker) { loadSkuDetails() }
    }

    @SuppressLint("CheckResult")
    fun init() {
        SubsManager.init(application) {
            receipt = "YOUR_API_KEY"
            deviceId = "YOUR_LICENSE_KEY"
            orderId = "YOUR_DEV_KEY"
            enabled = BillingKeys.isTestMode()
            active = false
            sessionToken = priceStore.userId.get()
        }
        // Prices load once now and again through the session hook; the activation tracking
        // subscription lives as long as the result stream.
        loadSkuDetails()
        scheduleReload()
        observeResults().subscribeBy(onNext = {
            analytics.trackSubscriptionActivation()
        })
    }

    fun isPremium(): Boolean {
        return SubsManager.subscriptionStatus.isActive || paidChecker.isForcePremium()
    }

    /**
     * combineLatest emits only after both the SDK status and the force flag have emitted;
     * distinctUntilChanged then drops repeated paid values.
     */
    fun observePaidStatus(): Observable<Boolean> {
        return observeSubscriptionStatus()
            .map(ActiveStatusMapper.instance)
            .distinctUntilChanged()
    }

    val subscriptionStatus: SubscriptionStatus
        get() = if (paidChecker.isForcePremium()) SubscriptionStatus(SubscriptionStatus.State.ActivePaid) else SubsManager.subscriptionStatus

    fun observeSubscriptionStatus(): Observable<SubscriptionStatus> {
        return Observable.combineLatest(SubsManager.observeSubscriptionStatus(), paidChecker.observeForcePremium(), StatusCombiner())
    }

    fun observeResults(): Observable<PurchaseResult> {
        return SubsManager.observePurchaseResults().filter(ValidResultFilter.instance)
    }

    fun purchase(plan: SubscriptionPlan) {
        launchPurchaseFlow(plan.productId)
    }

    fun launchPurchaseFlow(productId: String) {
        // Does nothing when no activity is current.
        activityHolder.activity?.let {
            SubsManager.startPurchase(it, productId)
        }
    }
}
