package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Response model holding campaigns and limits
 */
internal class CampaignsContext {
    /**
     * Array of campaigns to begin with
     */
    @SerializedName("campaigns")
    var campaignModels: List<CampaignModel>? = null

    /**
     * Limits of showing any types of creatives
     */
    @SerializedName("limits")
    var limits: Limits? = null

    /**
     * Rebuilt on every read, so each access creates new Campaign objects; null when the response
     * has no campaigns.
     */
    val campaigns: List<Campaign>?
        get() = this.campaignModels?.map {
            Campaign.createFromModel(it)
        }
}
