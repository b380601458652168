package app.analytics3

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.obnenor.subs.core.SubsState
import app.billing.util.PriceUtils
import com.tenjin.android.TenjinSDK

class TenjinTracker(
    private val context: Context,
    private val config: SubsState
) {

    fun trackFirstPayment() {
        getSdk().eventWithName("First Payment")
    }

    fun trackStartTrial() {
        getSdk().eventWithName("Start Trial")
    }

    /**
     * Quantity is always 1, with the unit price from PriceUtils.
     */
    fun trackPurchase(purchase: SkuDetails) {
        getSdk().transaction(
            purchase.sku,
            purchase.priceCurrencyCode,
            1, PriceUtils.priceAsDouble(purchase)
        )
    }

    /**
     * The instance is looked up on every event using config.storeKey.
     */
    private fun getSdk(): TenjinSDK {
        return TenjinSDK.getInstance(context, config.storeKey)
    }
}
