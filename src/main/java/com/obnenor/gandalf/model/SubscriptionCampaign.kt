package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.HardcodedCreative

/**
 * Subscription campaign is a type of context that holds subscription information
 */
internal class SubscriptionCampaign(type: CampaignType, info: CampaignInfo, val creative: HardcodedCreative) :
    Campaign(info, type)
