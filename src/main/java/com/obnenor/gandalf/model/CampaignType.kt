package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Type of campaign
 */
enum class CampaignType(val rawValue: String) {
    /**
     * Paywall campaign
     */
    @SerializedName("subscription")
    SUBSCRIPTION("subscription"),

    /**
     * Interstitial campaign
     */
    @SerializedName("interstitial")
    INTERSTITIAL("interstitial"),

    /**
     * Rate and Review campaign
     */
    @SerializedName("rate_and_review_custom")
    RATE_REVIEW("rate_and_review_custom"),

    /**
     * Banner campaign
     */
    @SerializedName("banner")
    BANNER("banner"),

    /**
     * Rewarded video campaign
     */
    @SerializedName("rewarded_video")
    REWARDED_VIDEO("rewarded_video"),

    /**
     * Cross promo campaign
     */
    @SerializedName("cross_promo")
    CROSS_PROMO("cross_promo"),

    UNSUPPORTED("unsupported")
}
