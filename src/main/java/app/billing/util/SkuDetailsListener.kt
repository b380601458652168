package app.billing.util

import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Adapts SkuDetailsResponseListener to a Kotlin lambda; the mutable list is passed on unchanged,
 * and null stays null.
 */
internal class SkuDetailsListener(
        private val callback: (responseCode: Int, skuDetails: List<SkuDetails>?) -> Unit
) : SkuDetailsResponseListener {

    /**
     * Called when SKU details are returned from BillingClient.querySkuDetailsAsync
     *
     * @param responseCode BillingClient.BillingResponse of the result of the SKU details query.
     * @param skuDetails   List of SKU details returned by the query.
     */
    override fun onSkuDetailsResponse(responseCode: Int, skuDetails: MutableList<SkuDetails>?) {
        callback.invoke(responseCode, skuDetails)
    }
}
