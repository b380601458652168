package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Limits on showing campaigns of any type ([CampaignsContext.limits]); intervals are in seconds.
 */
internal class Limits {
    @SerializedName("global_interval")
    var globalInterval: Double? = null

    @SerializedName("interstitial_interval")
    var interstitialInterval: Double? = null

    @SerializedName("sessions_interval")
    var sessionsInterval: Double? = null

    @SerializedName("impressions_per_session")
    var impressionsPerSession: Int? = null

    @SerializedName("interstitials_per_session")
    var interstitialsPerSession: Int? = null

    /**
     * Campaign type values that the fallback campaigns may serve when the loaded list is empty
     */
    @SerializedName("required_campaign_types")
    var requiredCampaignTypes: List<String> = listOf()

    val isEmpty: Boolean
        get() = globalInterval == null && interstitialInterval == null && sessionsInterval == null &&
            impressionsPerSession == null && interstitialsPerSession == null && requiredCampaignTypes.isEmpty()

    companion object {
        fun empty() = Limits()
    }
}
