package app.analytics3

import com.android.billingclient.api.SkuDetails
import app.billing.util.PriceUtils
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.PurchaseEvent
import java.math.BigDecimal
import java.util.Currency

class AnswersPurchaseLogger {

    /**
     * A free purchase logs price zero in the product's own currency. Success is always true.
     * Currency.getInstance throws on an unknown currency code.
     */
    fun logPurchase(purchase: SkuDetails, isFree: Boolean) {
        Answers.getInstance().logPurchase(
            PurchaseEvent()
                .putItemPrice(if (isFree) BigDecimal.valueOf(0L) else PriceUtils.priceAsBigDecimal(purchase))
                .putCurrency(Currency.getInstance(purchase.priceCurrencyCode))
                .putItemName(purchase.sku)
                .putItemType("subscription")
                .putItemId(purchase.sku)
                .putSuccess(true)
        )
    }
}
