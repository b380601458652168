/*
 * Works out the subscription state from the active subscriptions the billing client reports and
 * returns a CheckResult on the main thread. After start, the inherited listener flow calls
 * performTask, which runs checkStatus on the billing thread. checkStatus expires the stored status
 * when there is no purchase or the signature check fails. Otherwise it builds an active status,
 * resets the stored order and token markers as needed, and calls syncPurchase so analytics fire
 * once per order. The stored last order, trial order and purchase token carry state between runs.
 */
package app.billing2

import android.annotation.SuppressLint
import android.content.Context
import app.analytics3.SubscriptionManager
import app.billing.util.BillingQueries
import app.billing.util.SignatureVerifier
import app.cache.PrefsStore
import app.torteren.PaymentInterceptor
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnenor.subs.core.BillingManager
import com.obnenor.subs.core.MainPrefs
import com.obnenor.subs.core.PurchaseParser
import com.obnenor.subs.core.isTrialEligible
import com.obnenor.subs.core.SubsState
import com.obnenor.subs.core.SubscriptionStatus
import com.obnenor.subs.core.SubscriptionStatus.State.*
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

@SuppressLint("CheckResult")
class SubscriptionCheckTask(
    context: Context,
    billingClient: BillingManager,
    private val prefs: PrefsStore,
    private val mainPrefs: MainPrefs,
    private val statusProvider: SubsState,
    private val purchaseMapper: PaymentInterceptor,
    private val analytics: SubscriptionManager
) : BillingTask<SubscriptionCheckTask.CheckResult?>(billingClient) {

    /**
     * verified starts false; it is set true for the billing-unavailable fallback and otherwise
     * computed in checkStatus.
     */
    class CheckResult(val isSuccess: Boolean, val status: SubscriptionStatus? = null) {
        internal var verified = false
    }

    private var productDetails: SkuDetails? = null
    private var forceRefresh = false

    //region Task execution

    internal fun start(forceRefresh: Boolean, productDetails: SkuDetails?, callback: (CheckResult?) -> Unit) {
        // Passing product details marks a fresh purchase, so it forces a refresh.
        this.forceRefresh = forceRefresh || productDetails != null
        this.productDetails = productDetails

        System.currentTimeMillis()
        super.execute(callback)
    }

    //endregion

    //region Billing client callback

    override fun performTask(billingResult: BillingClient) {
        checkStatus(billingResult)
    }

    override fun onSetupFailed(responseCode: Int) {
        if (isCancelled()) return

        // Billing is unavailable: treat the stored subscription as expired.
        if (responseCode == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
            val status = mainPrefs.subscriptionStatus().get()
            val state = when(status.state) {
                Inactive -> Inactive
                ActivePaid -> ExpiredPaid
                ActiveTrial -> ExpiredTrial
                ExpiredPaid -> ExpiredPaid
                ExpiredTrial -> ExpiredTrial
            }
            // Reported as a successful, verified check although no query ran; other setup failures
            // deliver null through the base class.
            val result = CheckResult(isSuccess = true, status = SubscriptionStatus(state))
            result.verified = true
            deliver(result)
        }
        else {
            super.onSetupFailed(responseCode)
        }
    }

    //endregion

    private fun expireStatus(status: SubscriptionStatus): CheckResult {
        // Active states become their expired counterparts, e.g. ActiveTrial to ExpiredTrial; other
        // states stay as they are.
        val state = when(status.state) {
            Inactive -> Inactive
            ActivePaid -> ExpiredPaid
            ActiveTrial -> ExpiredTrial
            ExpiredPaid -> ExpiredPaid
            ExpiredTrial -> ExpiredTrial
        }
        return CheckResult(
            isSuccess = true,
            status = SubscriptionStatus(state))
    }

    private fun buildActiveStatus(purchase: Purchase): CheckResult {
        // On a forced refresh, trial status comes from isTrialEligible with the product details;
        // otherwise only a purchase whose order id equals the stored trial order id counts as a
        // trial.
        val isTrial = if (forceRefresh) {
            isTrialPurchase(purchase)
        } else {
            isSubscriptionMatch(purchase)
        }
        val status = SubscriptionStatus(
            state = if (isTrial) ActiveTrial else ActivePaid
        ).also {
            it.applyPurchase(purchase)
        }
        return CheckResult(isSuccess = true, status = status)
    }

    private fun isTrialPurchase(purchase: Purchase) = isTrialEligible(prefs, productDetails, purchase)

    private fun isSubscriptionMatch(purchase: Purchase): Boolean {
        val trialId = mainPrefs.trialOrderId().get()
        return (trialId == purchase.orderId)
    }

    private fun syncPurchase(purchase: Purchase, billingResult: BillingClient) {
        // Parses the purchase, skips orders already handled, logs purchase and trial or payment
        // events, then records the order id; any exception is only logged.
        try {
            val result =  PurchaseParser.parse(purchase)

            if (result == null) {
                return
            }

            val lastResult = PurchaseParser.parse(mainPrefs.lastOrderId().get())

            // Skip an order that was already handled
            if (lastResult?.orderId == result.orderId) {
                return
            }

            val isTrialPurchase = isSubscriptionMatch(purchase)
            // A blocking query is possible here because syncPurchase runs inside checkStatus on
            // the billing thread.
            val productDetails = this.productDetails ?: BillingQueries.querySkuDetailsForIdBlocking(billingResult, purchase.sku)
            if (forceRefresh && productDetails != null) {
                analytics.logPurchase(productDetails, isTrialPurchase)
            }
            if (isTrialPurchase) {
                analytics.onTrialStarted()
            }
            else {
                // A paid order following the stored trial order is logged as the first payment
                // after the trial.
                if (lastResult?.orderId == mainPrefs.trialOrderId().get()) {
                    analytics.onUserRegistered()
                    mainPrefs.isFirstPaymentTracked().set(true)
                }

                // Counts the quantity increase since the last handled order, e.g. 2 then 3 tracks
                // one purchase; with no previous order it tracks one, and zero or less tracks
                // none.
                val purchaseCount = if (lastResult != null) result.quantity - lastResult.quantity else 1

                productDetails?.let { details ->
                    repeat(purchaseCount) {
                        analytics.trackPurchase(details)
                    }
                }
            }
            mainPrefs.lastOrderId().set(purchase.orderId)
        } catch (ignored: Exception) {
            Timber.d(ignored)
        }
    }

    private fun checkStatus(billingResult: BillingClient) {
        // Returning null from the callable makes RxJava 2 signal an error, so a failed query, like
        // any thrown exception, completes with isSuccess false.
        Single.fromCallable {
            val result = BillingQueries.queryActiveSubscriptions(billingResult)
            if (result == null || result.responseCode != BillingClient.BillingResponse.OK) {
                return@fromCallable null
            }
            val status = mainPrefs.subscriptionStatus().get()

            val purchases = result.purchasesList
            if (purchases == null || purchases.isEmpty()) {
                return@fromCallable expireStatus(status)
            }
            val purchase = purchaseMapper.intercept(purchases[0])
            // Only the first purchase is used; when the interceptor asks for signature checks, a
            // failed check counts as no subscription.
            if (purchaseMapper.shouldIntercept() && !SignatureVerifier.verifyPurchase(purchase, statusProvider.deviceId)) {
                return@fromCallable expireStatus(status)
            }
            val checkResult = buildActiveStatus(purchase)

            try {
                // A forced refresh clears the handled-order markers so syncPurchase treats this
                // order as new, and stores the trial order id only for a trial-eligible purchase.
                if (forceRefresh) {
                    mainPrefs.lastOrderId().set("")
                    mainPrefs.isFirstPaymentTracked().set(false)
                    if (isTrialPurchase(purchase)) {
                        mainPrefs.trialOrderId().set(purchase.orderId)
                        prefs.setIfAbsent(purchase.sku, purchase.purchaseToken)
                    }
                    else {
                        mainPrefs.trialOrderId().set("")
                    }
                } else if (purchase.purchaseToken != mainPrefs.lastPurchaseToken().get()) {
                    mainPrefs.lastOrderId().set("")
                    mainPrefs.trialOrderId().set("")
                    mainPrefs.isFirstPaymentTracked().set(false)
                }
                // Store token so the next check can tell a new subscription from a known one.
                mainPrefs.lastPurchaseToken().set(purchase.purchaseToken)

                syncPurchase(purchase, billingResult)

                // Verified needs a receipt plus either no stored trial order or a tracked first
                // payment after it.
                checkResult.verified = statusProvider.hasReceipt() &&
                    (mainPrefs.trialOrderId().get().isEmpty() ||
                    mainPrefs.isFirstPaymentTracked().get())
            } catch (ignore: Exception) {
                Timber.d(ignore)
            }
            checkResult
        }
            .subscribeOn(BillingSchedulers.ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> complete(result) },
                { complete(CheckResult(isSuccess = false)) }
            )
    }
}
