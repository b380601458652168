/*
 * Wraps BillingClient subscription queries and the purchase flow. Every SKU detail query asks for
 * the SUBS type. It passes the response code and the list to a callback through
 * SkuDetailsListener. The blocking variants start their work through runOnMainThread. They then
 * hold the calling thread on a one-count CountDownLatch until the result has been stored.
 */
package app.billing.util

import android.app.Activity
import app.common.runOnMainThread
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.util.concurrent.CountDownLatch

object BillingQueries {

fun querySkuDetails(billingClient: BillingClient, skus: List<String>, callback: (responseCode: Int, skuDetails: List<SkuDetails>?) -> Unit) {
    val params = SkuDetailsParams.newBuilder().apply {
        setType(SkuType.SUBS)
        setSkusList(skus)
    }
    billingClient.querySkuDetailsAsync(params.build(), SkuDetailsListener(callback))
}

fun querySkuDetailsForId(billingClient: BillingClient, sku: String, callback: (responseCode: Int, skuDetails: List<SkuDetails>?) -> Unit) {
    querySkuDetails(billingClient, listOf(sku), callback)
}


fun launchBillingFlow(billingClient: BillingClient, activity: Activity, skuDetails: SkuDetails) {
    val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
    billingClient.launchBillingFlow(activity, params)
}

/**
 * The response code is dropped here. The result is whatever list the callback received, which may
 * be null.
 */
fun querySkuDetailsBlocking(billingClient: BillingClient, skus: List<String>): List<SkuDetails>? {
    var skuDetails: List<SkuDetails>? = null
    val countDownLatch = CountDownLatch(1)

    runOnMainThread {
        querySkuDetails(billingClient, skus) { _, details ->
            skuDetails = details
            countDownLatch.countDown()
        }
    }

    countDownLatch.await()

    return skuDetails
}

fun querySkuDetailsForIdBlocking(billingClient: BillingClient, sku: String): SkuDetails? {
    val skuDetails = querySkuDetailsBlocking(billingClient, listOf(sku))
    // A null result and an empty result both give null. Otherwise only the first entry is
    // returned.
    return if (skuDetails.isNullOrEmpty())
        null
    else
        skuDetails[0]
}

fun queryActiveSubscriptions(billingClient: BillingClient): Purchase.PurchasesResult? {
    var purchasesResult: Purchase.PurchasesResult? = null
    val countDownLatch = CountDownLatch(1)

    // queryPurchases runs on the main thread. If the caller is already on that thread, it runs
    // inline, so the latch is counted down before await is reached.
    runOnMainThread {
        purchasesResult = billingClient.queryPurchases(SkuType.SUBS)
        countDownLatch.countDown()
    }

    countDownLatch.await()

    return purchasesResult
}
}
