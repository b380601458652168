// Stand-in for RevenueCat purchases-android 3.x (com.revenuecat.purchases:purchases, not on Maven Central; the
// real one posts to RevenueCat's servers): configure makes the shared instance; attribution data and purchase
// syncs are kept in memory (received), where tests can see them.
package com.revenuecat.purchases

import android.content.Context
import java.util.Collections
import java.util.UUID

class Purchases private constructor(
    val appUserID: String,
    var finishTransactions: Boolean
) {

    fun syncPurchases() {
        received.add("syncPurchases $appUserID")
    }

    enum class AttributionNetwork(val serverValue: Int) {
        ADJUST(1),
        APPSFLYER(2),
        BRANCH(3),
        TENJIN(4),
        FACEBOOK(5),
        MPARTICLE(6)
    }

    companion object {
        /** Stand-in only: each call that would reach RevenueCat's server. */
        @JvmField
        val received: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())

        private var backingFieldSharedInstance: Purchases? = null

        @JvmStatic
        var sharedInstance: Purchases
            get() = backingFieldSharedInstance
                ?: throw UninitializedPropertyAccessException(
                    "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance."
                )
            set(value) {
                backingFieldSharedInstance = value
            }

        @JvmStatic
        @JvmOverloads
        fun configure(
            context: Context,
            apiKey: String,
            appUserID: String? = null,
            observerMode: Boolean = false
        ): Purchases {
            require(apiKey.isNotBlank()) { "API key must be set. Get this from the RevenueCat web app" }
            val userId = appUserID ?: "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")
            return Purchases(userId, !observerMode).also { sharedInstance = it }
        }

        @JvmStatic
        fun addAttributionData(data: Map<String, Any?>, network: AttributionNetwork, networkUserId: String?) {
            received.add("attribution ${network.name} $networkUserId $data")
        }
    }
}
