/*
 * A campaign that also carries the Splashscreen shown before its interstitial.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Splashscreen

internal class InterstitialCampaign(type: CampaignType, info: CampaignInfo, val splash: Splashscreen) :
    Campaign(info, type)
