package com.obnenor.subs.core

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import app.cache.PrefsStore

/** Returns true if the purchase has a trial type and the user hasn't used a trial for it */
fun isTrialEligible(
    historyStorage: PrefsStore,
    skuDetails: SkuDetails?,
    purchase: Purchase?
): Boolean {
    if (skuDetails == null || purchase == null) return false
    val trialPeriodText = skuDetails.freeTrialPeriod
    if (trialPeriodText.isNullOrEmpty()) return false
    val sku: String = skuDetails.sku
    val history = historyStorage.getString2(sku)
    return history == null
}
