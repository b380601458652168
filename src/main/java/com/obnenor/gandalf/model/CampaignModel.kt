package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * [CampaignsContext.campaignModels] element
 */
internal class CampaignModel {
    /**
     * Meta info for RC engine
     */
    @SerializedName("info")
    var info: MetaInfo? = null

    /**
     * Campaign name
     */
    @SerializedName("name")
    lateinit var name: String

    /**
     * Subscription status
     */
    @SerializedName("subscription_status")
    var subscriptionStatus: CampaignSubscriptionStatus? = null

    /**
     * Campaign type
     */
    @SerializedName("campaign_type")
    var type: CampaignType? = null

    /**
     * Events that campaign filters from other
     */
    @SerializedName("events")
    var events: List<Event> = listOf()

    /**
     * Placements that campaign is applicable for
     */
    @SerializedName("placements")
    var placements: List<String> = listOf()

    /**
     * Limits on impression for campaign
     */
    @SerializedName("impression_limit")
    var impressionLimit: ImpressionLimit = ImpressionLimit()
}
