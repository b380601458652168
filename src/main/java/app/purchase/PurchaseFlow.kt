/*
 * Runs one in-app purchase: startPurchase stores the sku, the callback and a weak activity
 * reference, then registers for setup and purchase callbacks. Once setup finishes, it queries the
 * sku details, launches the billing flow and waits for handlePurchases to report the outcome. The
 * callback receives the details and purchase on success, or two nulls on any failure. clearState
 * unregisters and resets the fields after each outcome.
 */
package app.purchase

import android.app.Activity
import app.billing.util.BillingQueries
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnenor.subs.core.BillingManager
import java.lang.ref.WeakReference

internal class PurchaseFlow(private val billingClient: BillingManager) : BillingManager.ClientListener, BillingManager.PurchaseCallback {

    private var sku: String? = null
    private var productDetails: SkuDetails? = null
    private var callback: ((SkuDetails?, Purchase?) -> Unit)? = null
    private var activityRef: WeakReference<Activity?>? = null

    private val Activity.isGone get() = isDestroyed

    /**
     * True when the reference is missing, collected or destroyed, since only a live, undestroyed
     * activity yields false.
     */
    private val isActivityGone get() = activityRef?.get()?.isGone != false

    private fun clearState() {
        billingClient.removeListener(this)
        sku = null
        activityRef = null
        callback = null
        productDetails = null
    }

    private fun deliverPurchase(purchase: Purchase) {
        callback?.invoke(productDetails, purchase)
        callback = null
    }

    private fun failPurchase() {
        callback?.invoke(null, null)
        callback = null
    }

    internal fun startPurchase(activity: Activity, sku: String, callback: (SkuDetails?, Purchase?) -> Unit) {
        this.sku = sku
        this.callback = callback
        activityRef = WeakReference(activity)
        billingClient.setPurchaseCallback(this)
        billingClient.addListener(this)
    }

    //region Billing client callback

    override fun onSetupFinished(billingResult: BillingClient) {
        if (isActivityGone) {
            clearState()
            return
        }

        sku!!.let { id ->
            BillingQueries.querySkuDetailsForId(billingResult, id) { responseCode, skuDetails ->
                if (isActivityGone) {
                    clearState()
                    return@querySkuDetailsForId
                }
                if (responseCode == BillingClient.BillingResponse.OK && !skuDetails.isNullOrEmpty()) {
                    // Details are kept so deliverPurchase can return them with the purchase.
                    productDetails = skuDetails[0]
                    activityRef?.get()?.let {
                        BillingQueries.launchBillingFlow(billingResult, it, skuDetails[0])
                    }
                    activityRef = null // to exclude activity leak
                } else {
                    failPurchase() // on purchase fail
                    clearState()
                }

            }
        }
    }

    override fun onSetupFailed(responseCode: Int) {
        failPurchase() // on purchase fail
        clearState()
    }

    override fun onDisconnected() {
        failPurchase() // on purchase fail
        clearState()
    }

    override fun canHandlePurchases(responseCode: Int, purchases: List<Purchase>?): Boolean {
        // With no purchase in progress, this flow declines every update.
        sku ?: return false

        return when (responseCode) {
            // An OK result is claimed only when its first purchase matches the sku; any error code
            // is claimed so the pending purchase fails.
            BillingClient.BillingResponse.OK -> (purchases?.firstOrNull()?.sku == sku)
            else -> true
        }
    }

    override fun handlePurchases(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases?.firstOrNull() == null) {
            failPurchase() // on purchase fail
        } else {
            deliverPurchase(purchases.first()) // on purchase success
        }
        // State is cleared on both paths, so one startPurchase yields at most one callback from
        // here.
        clearState()
    }

    //endregion
}
