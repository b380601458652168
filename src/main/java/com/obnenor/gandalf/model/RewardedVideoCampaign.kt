/*
 * A campaign that holds only its type and info, with nothing extra.
 */
package com.obnenor.gandalf.model

internal class RewardedVideoCampaign(type: CampaignType, info: CampaignInfo) : Campaign(info, type)
