/*
 * A campaign that also carries the BannerPosition it is placed at.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition

internal class BannerCampaign(type: CampaignType, info: CampaignInfo, val position: BannerPosition) :
    Campaign(info, type)
