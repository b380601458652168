/*
 * Campaign subtype holding a promoted app id, plus image and alert creatives that default to null.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative

/**
 * Forwards info before type to Campaign, the reverse of this constructor's parameter order.
 */
internal class CrossPromoCampaign(type: CampaignType, info: CampaignInfo, val promotedAppId: String, val image: ImageCreative? = null, val alert: SystemAlertCreative? = null) : Campaign(info, type) {}
