/*
 * Saves when an interstitial or rewarded ad was last shown, as one long timestamp per ad kind in a
 * private preferences store. It also keeps an interstitial show counter that lives only in memory
 * and is never written to that store.
 */
package com.obnenor.advertizer.common

import android.content.Context
import java.util.concurrent.atomic.AtomicInteger

class AdvertizerPreferences(context: Context) {

    companion object {
        private const val LAST_SHOWN_TIME_INTERSTITIAL = "last_shown_time_interstitial"
        private const val LAST_SHOWN_TIME_REWARDED = "last_shown_time_rewarded"
    }

    private val sharedPreferences = context.getSharedPreferences("advertizer", Context.MODE_PRIVATE)

    val interstitialShowCount = AtomicInteger(0)

    /**
     * apply() writes in the background, and each call overwrites the previous timestamp stored
     * under the same key.
     */
    fun registerInterstitialShown(time: Long = System.currentTimeMillis()) {
        sharedPreferences.edit().putLong(LAST_SHOWN_TIME_INTERSTITIAL, time).apply()
    }

    fun registerRewardedShown(time: Long = System.currentTimeMillis()) {
        sharedPreferences.edit().putLong(LAST_SHOWN_TIME_REWARDED, time).apply()
    }
}
