package com.obnenor.archeology.ads

import android.annotation.SuppressLint
import android.app.Application
import com.obnenor.archeology.app.ScreenNavigator
import com.obnenor.subs.core.SubsManager
import com.obnenor.subs.core.SubscriptionStatus
import g.b.Observable
import g.b.d0.subscribeBy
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
    private val scheduler: ForegroundTracker,
    private val eventBus: AnalyticsTracker
    ) {

    private var skuFetched: Boolean = false

    private fun loadSkuDetails() {
        // The flag is true only while a fetch is running, so overlapping calls are skipped.
        if (!skuFetched) {
            skuFetched = true
            val skus = SubscriptionPlan.values().map { it.productId }
            SubsManager.fetchSkuDetails(skus) {
                // A null result stores nothing; the flag is still reset so a later call can fetch
                // again.
                if (it != null) {
                    for (detail in it) {
                        priceStore.getProductPref(detail.sku).set(detail.b())
                    }
                }
                // Reset inside the callback, so a new fetch can start only after this one answers.
                skuFetched = false
            }
        }
    }

    private fun scheduleReload() {
        onSessionActive(scheduler) { loadSkuDetails() }
    }

    @SuppressLint("CheckResult")
    fun init() {
        // SubsManager is set up before the first fetch and before any results are observed.
        SubsManager.init(application) {
            setReceipt("YOUR_API_KEY")
            setDeviceId("YOUR_LICENSE_KEY")
            setOrderId("YOUR_DEV_KEY")
            setEnabled(BillingKeys.isTestMode())
            setActive(false)
            setSessionToken(priceStore.userId.get())
        }
        loadSkuDetails()
        scheduleReload()
        observeResults().subscribeBy(onNext = {
            eventBus.trackSubscriptionActivation()
        })
    }

    fun isPremium(): Boolean {
        // A forced premium flag counts as premium even without an active subscription.
        return SubsManager.currentStatus().isActive || paidChecker.isForcePremium()
    }

    fun observePaidStatus(): Observable<Boolean> {
        return observeSubscriptionStatus()
            .map(ActiveStatusMapper.instance)
            .distinctUntilChanged()
    }

    val subscriptionStatus: SubscriptionStatus
        get() = if (paidChecker.isForcePremium()) SubscriptionStatus(SubscriptionStatus.State.ActivePaid) else SubsManager.currentStatus()

    fun observeSubscriptionStatus(): Observable<SubscriptionStatus> {
        // combineLatest emits only after both sources have emitted once; after that, either source
        // can trigger an emission.
        return Observable.combineLatest(SubsManager.observeStatus(), paidChecker.observeForcePremium(), StatusCombiner())
    }

    fun observeResults(): Observable<PurchaseResult> {
        // Only successful purchase results get through.
        return SubsManager.observeResults().filter(ValidResultFilter.instance)
    }

    fun purchase(plan: SubscriptionPlan) {
        launchPurchaseFlow(plan.productId)
    }

    fun launchPurchaseFlow(productId: String) {
        // With no current activity, the purchase is silently not started.
        activityHolder.activity?.let {
            SubsManager.purchase(it, productId)
        }
    }
}
