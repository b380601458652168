/*
 * Forwards campaign requests to the gandalf object held by GandalfManager, and drops each call
 * silently while manager.isInitialized is false. The show* shortcuts pass a fixed CampaignType to
 * show, which records a click. The *Default shortcuts go through showWithParams, which records an
 * impression instead.
 */
package app.campaign

import com.obnenor.gandalf.model.CampaignType

class CampaignManager(
    private val manager: GandalfManager
) {
    fun showBanner() = show(CampaignType.BANNER)

    fun showCrossPromo() = show(CampaignType.CROSS_PROMO)

    fun showInterstitial() = show(CampaignType.INTERSTITIAL)

    fun showRateReview() = show(CampaignType.RATE_REVIEW)

    fun showRewardedVideo() = show(CampaignType.REWARDED_VIDEO)

    fun showSubscription() = show(CampaignType.SUBSCRIPTION)

    fun showCrossPromoDefault() = showWithParams(CampaignType.CROSS_PROMO)

    fun showRateReviewDefault() = showWithParams(CampaignType.RATE_REVIEW)

    fun showSubscriptionDefault() = showWithParams(CampaignType.SUBSCRIPTION)

    fun show(type: CampaignType) {
        if (manager.isInitialized) {
            manager.gandalf.trackClick(type)
        }
    }

    /**
     * A null params map is sent as an empty map, so trackImpression never receives null.
     */
    fun showWithParams(type: CampaignType, params: Map<String, Any>? = null) {
        if (manager.isInitialized) {
            manager.gandalf.trackImpression(type, params ?: emptyMap())
        }
    }

    /**
     * Starts the campaign session (the AppLaunch event); MainActivity calls it at each session start.
     */
    fun onSessionStart() {
        if (manager.isInitialized) {
            manager.gandalf.startSession()
        }
    }

    fun flush() {
        if (manager.isInitialized) {
            manager.gandalf.flush()
        }
    }

    /**
     * The flag goes straight to trackSubscription and nothing is stored here, so a call made
     * before initialization is lost.
     */
    fun setEnabled(value: Boolean) {
        if (manager.isInitialized) {
            manager.gandalf.trackSubscription(value)
        }
    }
}
