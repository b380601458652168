/*
 * Holds the settings for each ad format, built from one key set. The banner, interstitial and
 * rewarded objects each take their ad unit id from the keys and are created lazily on first
 * access. Their settings are atomic values, so callers can change them after creation, for example
 * to turn on pre-caching, without replacing the objects.
 */
package com.obnenor.advertizer.common

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class Configurator internal constructor(val keySet: AdsKeys) {

    class Banner internal constructor(val adUnitId: String) {
        val isAllow = AtomicBoolean(true)
        /**
         * Meant to hold POSITION_TOP (1) or POSITION_BOTTOM (2), but the AtomicInteger accepts any
         * value.
         */
        val position = AtomicInteger(POSITION_TOP)

        companion object {
            const val POSITION_TOP = 1
            const val POSITION_BOTTOM = 2
        }
    }

    class Interstitial internal constructor(val adUnitId: String) {
        val isAllow = AtomicBoolean(true)

        /** @property loadTimeOutSec Timeout for loading ad content */
        val loadTimeOutSec = AtomicInteger(5)
        val isAllowPreCache = AtomicBoolean(false)
        val isAllowPreCacheOnStart = AtomicBoolean(false)
    }

    class Rewarded internal constructor(val adUnitId: String) {
        val isAllow = AtomicBoolean(true)
        val dailyCount = AtomicInteger(6)
        /** @property loadTimeOutSec Timeout for loading ad content */
        val loadTimeOutSec = AtomicInteger(30)
        val isAllowPreCacheOnStart = AtomicBoolean(false)
    }

    /**
     * The id is read once, on first access, so later changes to keySet do not reach an already
     * built Banner; the same holds for the other two formats.
     */
    val banner by lazy {
        Banner(keySet.bannerAdUnitId)
    }

    val interstitial by lazy {
        Interstitial(keySet.interstitialAdUnitId)
    }

    val rewarded by lazy {
        Rewarded(keySet.rewardedAdUnitId)
    }
}
