/*
 * Wraps a private SharedPreferences file that maps each sku to the first purchase token stored for
 * it and keeps the time of the last saveSkus call.
 */
package app.cache

import android.content.Context
import com.android.billingclient.api.Purchase

class PrefsStore(private val context: Context) {

    private val prefs by lazy { context.getSharedPreferences("gsdaihghigashoigr", Context.MODE_PRIVATE) }

    internal fun getString2(key: String): String? = prefs.getString(key, null)

    internal fun setIfAbsent(key: String, value: String) {
        prefs.edit()
            .apply {
                val oldValue = getString2(key)
                if (oldValue.isNullOrEmpty()) {
                    putString(key, value)
                }
            }
            .apply()
    }

    internal fun saveSkus(purchases: List<Purchase>?) = prefs.edit()
        .apply {
            purchases?.forEach { purchase ->
                val oldTrialId = getString2(purchase.sku)
                if (oldTrialId.isNullOrEmpty()) {
                    putString(purchase.sku, purchase.purchaseToken)
                }
            }
            // Written on every call, even with null purchases, so lastCheckTime records the latest
            // call whether or not any token was added.
            putLong("k1", System.currentTimeMillis())
        }
        .apply()

    /**
     * Zero means saveSkus has never run.
     */
    internal val lastCheckTime get() = prefs.getLong("k1", 0L)
}
