package app.torteren

import android.content.Context
import com.android.billingclient.api.Purchase
import org.json.JSONException

interface PaymentInterceptor {
    fun shouldIntercept(): Boolean

    /**
     * Implementations may throw JSONException while rebuilding the purchase JSON.
     */
    @Throws(JSONException::class)
    fun intercept(request: Purchase): Purchase

    val enabled: Boolean

    /**
     * Passes purchases through unchanged.
     */
    class PassThroughInterceptor : PaymentInterceptor {
        override val enabled: Boolean = false

        /**
         * Always true, but intercept returns the same instance, so enabled is the distinguishing
         * flag.
         */
        override fun shouldIntercept(): Boolean = true

        override fun intercept(request: Purchase): Purchase {
            return request;
        }
    }

    companion object InterceptorFactory {
        /**
         * enabled selects the rewriting interceptor; otherwise purchases pass through.
         */
        fun create(enabled: Boolean, context: Context): PaymentInterceptor {
            if (enabled) {
                return FakePaymentInterceptor(context)
            } else {
                return PassThroughInterceptor()
            }
        }
    }
}
