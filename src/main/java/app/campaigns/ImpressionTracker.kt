/*
 * Counts events and campaign impressions per campaign name and per campaign type, in global,
 * version and session scopes, and remembers when each type and video ads were last shown. All
 * three counter sets share one CounterPrefs store, while last-shown times live only in memory and
 * are lost with the instance. Construction resets session data, and each session change reported
 * through the foreground tracker resets it again. createImpression reads the counts as they stand,
 * so calling it after trackImpression makes the snapshot include that impression.
 */
package app.campaigns

import app.counters.CounterPrefs
import app.counters.EventCounters
import app.counters.EventScope
import app.counters.ImpressionCounters
import app.counters.ImpressionScope
import app.modules.common.foreground.ForegroundTracker
import app.support.SessionCounter
import app.support.isZero
import app.support.helpers.observeSessionChange
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.isVideoAdsImpression

internal class ImpressionTracker(
    private val appInfo: SessionCounter,
    private val lifecycle: ForegroundTracker,
    prefs: CounterPrefs
) {
    val eventCounters = EventCounters(prefs)
    val campaignCounters = ImpressionCounters(prefs)

    // Keyed by campaign type
    private val typeCounters = ImpressionCounters(prefs)

    /**
     * Maps a campaign type's raw value to the wall-clock millis of its last non-placement
     * impression.
     */
    private var lastShownTimes: MutableMap<String, Long> = mutableMapOf()
    var lastVideoAdTime: Long? = null
        private set

    init {
        initialize()
    }

    // Мы очищаем только данные текущей сессии
    private fun resetSession() {
        eventCounters.clear(EventScope.SESSION)
        campaignCounters.clear(ImpressionScope.SESSION)
        typeCounters.clear(ImpressionScope.SESSION)
        lastShownTimes.clear()
        lastVideoAdTime = null
    }

    // Мы очищаем только данные текущей версии приложения
    private fun resetVersion() {
        eventCounters.clear(EventScope.VERSION)
        campaignCounters.clear(ImpressionScope.VERSION)
        typeCounters.clear(ImpressionScope.VERSION)
    }

    private fun initialize() {
        resetSession()

        // Version-scope counters are cleared only when isZero reports the session count as zero;
        // otherwise they carry over from earlier runs.
        if (isZero(appInfo.sessionCount)) {
            resetVersion()
        }

        observeSessionChange(lifecycle) {
            resetSession()
        }
    }

    fun countEvent(eventName: String) {
        eventCounters.incrementAll(eventName)
    }

    fun trackImpression(impression: CampaignImpression) {
        campaignCounters.incrementAll(impression.campaign.info.name)
        typeCounters.incrementAll(impression.campaign.type.rawValue)

        // Placement impressions still raise the counters but do not update the last-shown time of
        // their type.
        if (!impression.isPlacement) {
            lastShownTimes[impression.campaign.type.rawValue] = System.currentTimeMillis()
        }

        if (impression.isVideoAdsImpression()) {
            lastVideoAdTime = System.currentTimeMillis()
        }
    }

    fun getLastShownTime(campaignType: String?): Long? {
        return if (campaignType == null) {
            // With no type, returns the latest time across all types, or null if nothing was shown
            // since the last session reset.
            lastShownTimes.values.maxOrNull()
        } else {
            lastShownTimes[campaignType]
        }
    }

    fun getImpressionCount(campaignType: String?, scope: ImpressionScope): Int {
        // A null type sums the per-type counts over every CampaignType value; for example, counts
        // of 2 and 3 give 5.
        campaignType ?: return CampaignType.values().sumBy {
            typeCounters.getCount(it.rawValue, scope)
        }
        return typeCounters.getCount(campaignType, scope)
    }

    fun createImpression(campaign: Campaign, event: String) = Impression(
        campaignName = campaign.info.name,
        impressionNumber = campaignCounters.getCount(campaign.info.name, ImpressionScope.GLOBAL),
        sessionImpressionNumber = campaignCounters.getCount(campaign.info.name, ImpressionScope.SESSION),
        campaignTypeImpressionNumber = getImpressionCount(campaign.type.rawValue, ImpressionScope.GLOBAL),
        campaignTypeSessionImpressionNumber = getImpressionCount(campaign.type.rawValue, ImpressionScope.SESSION),
        eventName = event,
        eventNumber = eventCounters.getCount(event, EventScope.GLOBAL),
        sessionEventNumber = eventCounters.getCount(event, EventScope.SESSION)
    )
}
