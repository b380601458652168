/*
 * Turns a raw CampaignModel into one of the typed Campaign subclasses. createFromModel first
 * builds the CampaignInfo that every campaign shares, then picks a subclass from the model's type.
 * Each type except rewarded video needs one piece from the model's info section: a creative of a
 * set kind, a splash screen, a banner position or a bundle id. When the type is null or
 * UNSUPPORTED, or that piece is missing or of the wrong kind, it returns an UnsupportedCampaign
 * that still holds the same info.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.HardcodedCreative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.Splashscreen
import com.obnenor.gandalf.model.internal.SystemAlertCreative

/**
 * The type is kept apart from info, so a fallback can carry UNSUPPORTED while keeping the model's
 * name, events, placements and impression limit.
 */
internal sealed class Campaign(internal val info: CampaignInfo, val type: CampaignType) {

    val name: String
        get() = info.name

    companion object {

        fun createFromModel(model: CampaignModel): Campaign {
            // A null subscription status becomes UNSUPPORTED; the other fields are passed on as
            // given.
            val info = CampaignInfo(
                    model.name,
                    model.subscriptionStatus ?: CampaignSubscriptionStatus.UNSUPPORTED,
                    model.events,
                    model.placements,
                    model.impressionLimit
            )

            // Read into a local value so that it can be smart-cast to non-null inside the when.
            val modelType = model.type
            if (modelType != null) {
                when (modelType) {

                    CampaignType.RATE_REVIEW -> {
                        // The safe cast yields null if info or creative is absent or if the
                        // creative parses to any kind other than SystemAlertCreative.
                        val creative = model.info
                                ?.creative
                                ?.let { Creative.createFromModel(it) }
                                as? SystemAlertCreative

                        return if (creative != null) {
                            RateReviewCampaign(modelType, info, creative)
                        } else {
                            UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
                        }
                    }

                    CampaignType.SUBSCRIPTION -> {
                        // Same check as for rate-review, but only a HardcodedCreative is accepted.
                        val creative = model.info
                                ?.creative
                                ?.let { Creative.createFromModel(it) }
                                as? HardcodedCreative

                        return if (creative != null) {
                            SubscriptionCampaign(modelType, info, creative)
                        } else {
                            UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
                        }
                    }

                    CampaignType.INTERSTITIAL -> {
                        val splash = model.info
                                ?.splash
                                ?.let { Splashscreen.createFromModel(it) }

                        return if (splash != null) {
                            InterstitialCampaign(modelType, info, splash)
                        } else {
                            UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
                        }
                    }

                    CampaignType.BANNER -> {
                        val position = model.info?.bannerPosition
                        return if (position != null) {
                            BannerCampaign(modelType, info, position)
                        } else {
                            UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
                        }
                    }

                    CampaignType.REWARDED_VIDEO -> {
                        // Needs nothing from info, so this type never falls back to unsupported.
                        return RewardedVideoCampaign(type = modelType, info = info)
                    }

                    CampaignType.CROSS_PROMO -> {
                        // Only the bundle id is required here; the creative may be missing.
                        val packageId = model.info?.application?.bundleId

                        return if (packageId != null) {
                            // Parsed once and then cast both ways. An ImageCreative fills the
                            // first slot and leaves the second null, a SystemAlertCreative does
                            // the reverse, and any other kind leaves both null.
                            val creative = model.info?.creative?.let { Creative.createFromModel(it) }
                            CrossPromoCampaign(
                                    modelType,
                                    info,
                                    packageId,
                                    creative as? ImageCreative,
                                    creative as? SystemAlertCreative
                            )
                        } else {
                            UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
                        }
                    }

                    // Empty on purpose, so control falls through to the fallback return below.
                    CampaignType.UNSUPPORTED -> {
                    }
                }
            }
            // Reached only when the type is null or UNSUPPORTED.
            return UnsupportedCampaign(CampaignType.UNSUPPORTED, info)
        }
    }
}
