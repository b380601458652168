/*
 * A campaign that also carries the SystemAlertCreative used for its prompt.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.SystemAlertCreative

internal class RateReviewCampaign(type: CampaignType, info: CampaignInfo, val creative: SystemAlertCreative) :
    Campaign(info, type)
