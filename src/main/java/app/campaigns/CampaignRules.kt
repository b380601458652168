/*
 * Pure checks used to decide whether a campaign may be shown at a placement. They cover placement
 * event position counters, impression limits per campaign and, for cross-promo campaigns, whether
 * the promoted app is absent. Position matching looks up the counter of a scope, picks that
 * scope's positioning and tests the count against fixed positions, an end bound and a repeating
 * period.
 */
package app.campaigns

import android.content.Context
import app.counters.EventCounters
import app.counters.EventScope
import app.counters.ImpressionCounters
import app.counters.ImpressionScope
import app.support.helpers.isPackageInstalled
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CrossPromoCampaign
import com.obnenor.gandalf.model.Event
import com.obnenor.gandalf.model.Positioning

internal object CampaignRules {
    /**
     * Uses only the first event whose id equals the placement. It matches if the global, version
     * or session counter fits that scope's positioning.
     */
    fun isEventPositionMatch(campaign: Campaign, placement: String, eventCounters: EventCounters): Boolean {
        val event = campaign.info.events.firstOrNull { event ->
            event.id == placement
        }

        return event != null &&
            (isPositionMatched(eventCounters, event, EventScope.GLOBAL)
                || isPositionMatched(eventCounters, event, EventScope.VERSION)
                || isPositionMatched(eventCounters, event, EventScope.SESSION))
    }

    fun isImpressionLimitReached(campaign: Campaign, impressionCounters: ImpressionCounters): Boolean {
        val info = campaign.info

        // A missing global limit never blocks. For example, with a global limit of 3 and a global
        // count of 3, the limit is reached. The session limit is checked the same way.
        val isGlobalLimitReached = info.impressionLimit.global?.let { global ->
            impressionCounters.getCount(info.name, ImpressionScope.GLOBAL) >= global
        } == true
        if (isGlobalLimitReached) {
            return true
        }

        campaign.info.impressionLimit.session?.let { session ->
            impressionCounters.getCount(info.name, ImpressionScope.SESSION) >= session
        }?.let { isReached ->
            if (isReached) {
                return true
            }
        }

        return false
    }

    /**
     * Campaigns that are not cross-promo always pass. A cross-promo campaign passes only while its
     * promoted package is not installed.
     */
    fun isPromoAppNotInstalled(campaign: Campaign, context: Context): Boolean {
        return if (campaign is CrossPromoCampaign) {
            !isPackageInstalled(context, campaign.promotedAppId)
        } else {
            true
        }
    }

    fun isPositionMatched(eventCounters: EventCounters, event: Event, scope: EventScope): Boolean {
        val counter = eventCounters.getCount(event.id, scope)
        val positioning = getPositioning(event, scope)

        // A scope with no positioning never matches.
        return positioning != null && matchesPositioning(positioning, counter)
    }

    fun getPositioning(event: Event, scope: EventScope): Positioning? =
        when (scope) {
            EventScope.GLOBAL -> event.globalPositioning
            EventScope.VERSION -> event.versionPositioning
            EventScope.SESSION -> event.sessionPositioning
        }

    /**
     * Fixed positions win over everything. Past endPosition nothing matches. Otherwise a period is
     * required, and the start defaults to the period. For example, with start 3, period 4 and end
     * 20, the counts 3, 7 and 11 match and 5 does not, while 21 fails. With no start and period 5,
     * the counts 5, 10 and 15 match.
     */
    fun matchesPositioning(positioning: Positioning, i: Int): Boolean {
        return when {
            positioning.fixedPositions.contains(i) -> true
            (positioning.endPosition ?: Int.MAX_VALUE) < i -> false
            else -> positioning.period?.let { period ->
                val start = positioning.startPosition ?: period
                when {
                    i == start -> true
                    i > start -> (i - start) % period == 0
                    else -> false
                }
            } ?: false
        }
    }
}
