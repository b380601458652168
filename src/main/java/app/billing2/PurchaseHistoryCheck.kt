/*
 * The history callback checks for cancellation first and then branches on the response code to
 * report success or failure.
 */
package app.billing2

import app.cache.PrefsStore
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.obnenor.subs.core.BillingManager

/**
 * Queries the subscription purchase history, passes the purchases to [listener] and
 * completes with true when the query succeeded, or with false otherwise.
 */
class PurchaseHistoryCheck(
        billingManager: BillingManager,
        private val listener: PrefsStore
) : BillingTask<Boolean>(billingManager) {

    override fun performTask(billingClient: BillingClient) {
        billingClient.queryPurchaseHistoryAsync(SkuType.SUBS, object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(responseCode: Int, purchases: MutableList<Purchase>?) {

                // A cancelled task only releases. Nothing is saved and complete is never called.
                if (isCancelled()) {
                    release()
                    return
                }

                // saveSkus runs before complete(true), and the purchase list is passed as is, even
                // when null. On any other code nothing is saved.
                if (responseCode == BillingResponse.OK) {
                    listener.saveSkus(purchases)
                    complete(true)
                } else {
                    complete(false)
                }
            }

        })
    }
}
