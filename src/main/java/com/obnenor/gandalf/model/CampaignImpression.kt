/*
 * Pairs a campaign with the event that triggered it. isVideoAdsImpression is true only for
 * interstitial and rewarded-video campaigns.
 */
package com.obnenor.gandalf.model

internal data class CampaignImpression(
        val campaign: Campaign,
        val eventName: String,
        val isPlacement: Boolean,
        val isDefaultCampaign: Boolean
)

internal fun CampaignImpression.isVideoAdsImpression(): Boolean =
        campaign.type == CampaignType.INTERSTITIAL ||
                campaign.type == CampaignType.REWARDED_VIDEO
