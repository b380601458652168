/*
 * Chooses which campaign to show at a placement and wraps it in an impression. Each request first
 * counts the placement event. It then searches the main campaign list and falls back to
 * fallbackCampaigns when nothing is found. In either list, the first campaign assigned to the
 * placement wins at once. Otherwise a campaign must pass the impression limits, the cross-promo
 * install check, subscription and interval eligibility, and the event position rules. Those checks
 * use the counters held by the ImpressionTracker.
 */
package app.campaigns

import android.content.Context
import app.counters.ImpressionScope
import app.modules.common.foreground.ForegroundTracker
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.UnsupportedCampaign
import com.obnenor.gandalf.model.config.SubscriptionState

/**
 * This object selects campaign to show on a specific placement
 */
internal class CampaignSelector(private val context: Context, private val impressionCounter: ImpressionTracker) {

    var campaigns: List<Campaign>? = null

    /**
     * sessionsInterval is in seconds and is converted to milliseconds for ForegroundTracker, so 30
     * becomes 30000. A null value leaves the stop delay unchanged.
     */
    var limits = Limits.empty()
        set(value) {
            field = value

            value.sessionsInterval?.let { stopDelay ->
                ForegroundTracker.setStopDelay((stopDelay * 1000).toLong())
            }
        }

    var fallbackCampaigns: List<Campaign> = listOf()

    var subscriptionState = SubscriptionState.INACTIVE

    fun selectImpression(placement: String): CampaignImpression? {
        // The count is raised before searching, so the position rules see the current request
        // included.
        impressionCounter.countEvent(placement)

        val fromFallbackList: Boolean
        // fromFallbackList is true whenever the main list found nothing, including when the main
        // list is null.
        val campaign = findCampaign(campaigns, placement).also {
            fromFallbackList = it == null
        } ?: findCampaign(fallbackCampaigns, placement, true)

        return campaign?.run {
            // A campaign chosen through the rules rather than by assignment gives assigned false.
            val assigned = info.placements.contains(placement)

            CampaignImpression(this, placement, assigned, fromFallbackList)
        }
    }

    private fun isEligible(campaign: Campaign): Boolean {
        // Every campaign needs a matching subscription status, an elapsed global interval and room
        // under the session impression limit. Interstitial campaigns must also clear the video ad
        // interval and the per-type interstitial session limit.
        return campaign.info.subscriptionStatus.isCorresponded(subscriptionState)
                && isIntervalElapsed(limits.globalInterval)
                && isSessionLimitReached(limits.impressionsPerSession).not()
                && (campaign !is InterstitialCampaign
                || isVideoAdIntervalElapsed(limits.interstitialInterval)
                    && isSessionLimitReached(limits.interstitialsPerSession, campaign.type.rawValue).not())

    }

    private fun isIntervalElapsed(interval: Double?, campaignType: String? = null): Boolean {
        if (interval == null) {
            return true
        }

        return isElapsedSince(impressionCounter.getLastShownTime(campaignType), interval)
    }

    private fun isVideoAdIntervalElapsed(interval: Double?): Boolean {
        if (interval == null) {
            return true
        }

        return isElapsedSince(impressionCounter.lastVideoAdTime, interval)
    }

    private fun isElapsedSince(time: Long?, seconds: Double): Boolean {
        // A campaign never shown always passes. For example, with an interval of 60.0 and a last
        // show 45 s ago, 45000 is not greater than 60000, so it fails.
        return time == null || (System.currentTimeMillis() - time) > (seconds * 1000)
    }

    private fun isSessionLimitReached(limit: Int?, campaignType: String? = null): Boolean {
        // A null limit never blocks.
        return limit != null && impressionCounter.getImpressionCount(campaignType, ImpressionScope.SESSION) >= limit
    }

    /**
     * Fetches campaign to show
     * @param availableCampaigns Source list of campaigns
     * @param placement Name of placement where campaign should be displayed
     * @return Campaign that can be shown on given placement
     */
    private fun findCampaign(availableCampaigns: List<Campaign>?, placement: String, isFallback: Boolean = false): Campaign? {
        if (availableCampaigns == null) {
            return null
        }

        return availableCampaigns.firstOrNull findCampaign@{ campaign ->
            if (campaign is UnsupportedCampaign) {
                return@findCampaign false
            }
            // Check placements
            val isAssigned = campaign.info.placements.contains(placement)
            // An assigned campaign is returned without checking limits, eligibility or positions.
            if (isAssigned) {
                return@findCampaign true
            }

            if (isFallback && !matchesRequiredTypes(campaign)) {
                return@findCampaign false
            }

            // A reached limit rejects the campaign.
            CampaignRules.isImpressionLimitReached(campaign, impressionCounter.campaignCounters)
                .takeIf { isReached -> isReached }?.let {
                    return@findCampaign false
                }

            if (!CampaignRules.isPromoAppNotInstalled(campaign, context)) {
                return@findCampaign false
            }

            if (!isEligible(campaign)) {
                return@findCampaign false
            }

            CampaignRules.isEventPositionMatch(campaign, placement, impressionCounter.eventCounters)
        }
    }

    /**
     * A null main list lets any fallback campaign through. An empty main list lets only the
     * required types through. A non-empty main list lets no unassigned fallback campaign through.
     */
    private fun matchesRequiredTypes(campaign: Campaign) =
        campaigns?.let { campaigns ->
            campaigns.isEmpty() && limits.requiredCampaignTypes.contains(campaign.type.rawValue)
        } ?: true
}
