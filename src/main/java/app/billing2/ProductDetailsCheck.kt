/*
 * Fetches subscription SKU details for a list of ids as a BillingTask. queryDetails stores the ids
 * before calling execute, because performTask reads the lateinit field and would throw if it were
 * unset.
 */
package app.billing2

import app.billing.util.BillingQueries.querySkuDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.SkuDetails
import com.obnenor.subs.core.BillingManager

class ProductDetailsCheck(
        billingManager: BillingManager
) : BillingTask<List<SkuDetails>?>(billingManager) {

    private lateinit var productIds: List<String>

    fun queryDetails(productIds: List<String>, onSkuDetails: (List<SkuDetails>?) -> Unit) {
        this.productIds = productIds
        execute(onSkuDetails)
    }

    override fun performTask(billingClient: BillingClient) {
        // Any response other than OK delivers null. release follows delivery on both paths.
        querySkuDetails(billingClient, productIds) { responseCode, skuDetails ->
            if (responseCode == BillingResponse.OK) {
                deliver(skuDetails)
            } else {
                deliver(null)
            }

            release()
        }
    }
}
