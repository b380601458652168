package app.torteren

import android.content.Context
import com.android.billingclient.api.Purchase
import com.obnenor.subs.core.PurchaseParser
import org.json.JSONException
import org.json.JSONObject

class FakePaymentInterceptor(private val context: Context): PaymentInterceptor {
    override val enabled: Boolean = true

    private val debugPrefs by lazy { DebugPrefs(context) }

    // set after a purchase was faked, so that the next check is skipped once
    private var skipNext = false

    /**
     * After a rewrite this returns false exactly once, then true again.
     */
    override fun shouldIntercept(): Boolean {
        if (skipNext) {
            skipNext = false
            return false
        }
        return true
    }

    @Throws(JSONException::class)
    override fun intercept(request: Purchase): Purchase {
        // The counter is read here but never decremented. For example, left = 3 gives baseOrderId
        // + "..2".
        val left = debugPrefs.torteRenPreference.get()
        if (left <= 0) {
            return request
        }
        val original = PurchaseParser.parse(request)
        if (original != null) {
            skipNext = true
            val orderId = original.baseOrderId() + "..${left-1}"
            val json = JSONObject(request.originalJson)
            json.put("orderId", orderId)
            // Only orderId changes; the signature is copied as is.
            return Purchase(json.toString(), request.signature)
        }
        // If the order info can't be parsed, the purchase is returned unchanged and skipNext stays
        // false.
        return request
    }

}
