package com.obnenor.gandalf.model

/**
 * A campaign whose type or data the client can't use; the selector skips it.
 */
internal class UnsupportedCampaign(type: CampaignType, info: CampaignInfo) : Campaign(info, type)
