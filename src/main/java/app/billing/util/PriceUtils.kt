package app.billing.util

import com.android.billingclient.api.SkuDetails
import java.math.BigDecimal

object PriceUtils {

fun priceAsBigDecimal(skuDetails: SkuDetails): BigDecimal {
    return BigDecimal.valueOf(priceAsDouble(skuDetails))
}

/**
 * Divides by one million: a price of 4990000 micros gives 4.99.
 */
fun priceAsDouble(skuDetails: SkuDetails): Double {
    return skuDetails.priceAmountMicros / 1E6
}
}
