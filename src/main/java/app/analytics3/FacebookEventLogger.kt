package app.analytics3

import android.content.Context
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency

class FacebookEventLogger(
    private val context: Context
) {

    private val logger by lazy { AppEventsLogger.newLogger(context) }

    fun logRegistration() {
        logger.logEvent("fb_mobile_complete_registration")
        logger.flush()
    }

    fun logStartTrial() {
        // Trial start is logged as a zero-value USD purchase. Flushing sends it right away.
        logger.logPurchase(BigDecimal.ZERO, Currency.getInstance("USD"))
        logger.flush()
    }
}
