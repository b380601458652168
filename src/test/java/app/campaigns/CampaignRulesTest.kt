/*
 * Checks how CampaignSelector picks campaigns. It covers positioning, event counting, impression
 * limits, subscription status, interval and session caps, fallback versus primary lists and
 * placements. It also checks how Gson turns campaign JSON into concrete campaign types. One
 * ImpressionTracker is shared by the selector and the select helper. Each impression recorded
 * through the helper therefore counts against limits and intervals in later selections of the same
 * test. Every call to selectImpression counts one occurrence of its event, whether or not an
 * impression is recorded.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.campaigns

import app.counters.CounterPrefs
import app.modules.common.foreground.ForegroundTracker
import app.support.SessionCounter
import com.google.gson.Gson
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.CrossPromoCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.Positioning
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.RewardedVideoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.UnsupportedCampaign
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.LoaderSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CampaignRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same tracker instance goes to the selector below, so trackImpression calls made by
     * select() are what the selector's limit and interval checks later see.
     */
    private val tracker = ImpressionTracker(
        SessionCounter(app, GandalfPreferences(app, "1.0"), ForegroundTracker), ForegroundTracker, CounterPrefs(app)
    )
    private val selector = CampaignSelector(app, tracker)

    /**
     * Plain Gson with nothing registered here; parsesEachCampaignType relies on the model classes
     * still coming out as the subtype matching campaign_type.
     */
    private fun context(json: String) = Gson().fromJson(json, CampaignsContext::class.java)

    /** One campaign of [type] shown on every [event] occurrence, plus [extra] keys. */
    private fun campaign(name: String, type: String = "rewarded_video", event: String = "e", extra: String = "") =
        """{"name":"$name","campaign_type":"$type","subscription_status":"all",
           "events":[{"id":"$event","session_positioning":{"period":1}}]$extra}"""

    private fun limits(json: String) = Gson().fromJson(json, Limits::class.java)

    /**
     * Selects and then records the impression, as showing the ad would; because of ?.also, a null
     * selection records nothing and so does not consume any limit.
     */
    private fun select(placement: String = "e") = selector.selectImpression(placement)?.also { tracker.trackImpression(it) }

    @Test
    fun positioning() {
        // Lists which of occurrences 1..12 a positioning accepts, e.g. start 3, period 2, end 9
        // gives 3, 5, 7 and 9.
        fun positions(json: String) = Gson().fromJson(json, Positioning::class.java)
            .let { p -> (1..12).filter { CampaignRules.matchesPositioning(p, it) } }
        assertEquals(listOf(3, 5, 7, 9), positions("""{"start_position":3,"period":2,"end_position":9}"""))
        // start defaults to the period; fixed positions match past the end
        assertEquals(listOf(1, 4, 8, 12), positions("""{"fixed_positions":[1,12],"period":4,"end_position":8}"""))
        // Fixed positions alone, with no period, accept just those positions.
        assertEquals(listOf(2), positions("""{"fixed_positions":[2]}"""))
    }

    @Test
    fun eventPositionCountsFromOneAndAnyScopeMatches() {
        // The session rule (start 2, period 3) gives 2, 5 and 8, and the global rule adds fixed 4,
        // so the union 2, 4, 5, 8 is expected.
        selector.campaigns = context("""{"campaigns":[{"name":"c","campaign_type":"rewarded_video",
            "subscription_status":"all","events":[{"id":"e","session_positioning":{"start_position":2,"period":3},
            "global_positioning":{"fixed_positions":[4]}}]}]}""").campaigns
        // selectImpression is called for each i without tracking, so the i-th call is the i-th
        // occurrence of "e".
        assertEquals(listOf(2, 4, 5, 8), (1..8).filter { selector.selectImpression("e")?.let { true } == true })
        // No campaign lists the event "other", so nothing is selected for it.
        assertNull(selector.selectImpression("other"))
    }

    @Test
    fun campaignImpressionLimitAndSubscriptionStatus() {
        // A session impression limit of 2: the first two tracked selections pass and the third
        // returns null.
        selector.campaigns = context("""{"campaigns":[${campaign("c", extra = ""","impression_limit":{"session":2}""")}]}""").campaigns
        assertTrue(select()?.let { true } == true && select()?.let { true } == true)
        assertNull(select())

        // The same campaign JSON with its subscription status switched to "free": a paid
        // subscriber gets nothing, an inactive one gets the campaign.
        selector.campaigns = context("""{"campaigns":[${campaign("d").replace("\"all\"", "\"free\"")}]}""").campaigns
        selector.subscriptionState = SubscriptionState.ACTIVE_PAID
        assertNull(select())
        selector.subscriptionState = SubscriptionState.INACTIVE
        assertTrue(select()?.let { true } == true)
    }

    @Test
    fun globalAndInterstitialIntervalsAndSessionLimits() {
        selector.campaigns = context("""{"campaigns":[${campaign("a")},${campaign("i", "interstitial",
            extra = ""","info":{"splashscreen":{"type":"no","context":{"timeout":3000}}}""")}]}""").campaigns
        // With a global interval set, the impression just recorded blocks the next selection at
        // once.
        selector.limits = limits("""{"global_interval":60}""")
        assertEquals("a", select()!!.campaign.name)
        assertNull(select())

        // The rewarded video just shown counts as a video ad: the interstitial waits for its interval.
        selector.limits = limits("""{"interstitial_interval":60}""")
        // Reversed, the interstitial comes first, yet "a" is picked because the interstitial
        // interval runs from the video shown before.
        selector.campaigns = selector.campaigns!!.reversed()
        assertEquals("a", select()!!.campaign.name)
        // Replacing the limits drops the interstitial interval, so "i" is now picked; with a, a, i
        // shown this session the cap of 3 is reached and the next selection is null.
        selector.limits = limits("""{"impressions_per_session":3}""")
        assertEquals("i", select()!!.campaign.name)
        assertNull(select())

        // The session already holds one interstitial, so only "a" passes; these limits no longer
        // set a per-session impression cap.
        selector.limits = limits("""{"interstitials_per_session":1}""")
        assertEquals("a", select()!!.campaign.name)
    }

    @Test
    fun primaryBeforeFallbackAndPlacementsWin() {
        // The fallback list is set while the primary list is still null.
        selector.fallbackCampaigns = context("""{"campaigns":[${campaign("f", "subscription",
            extra = ""","info":{"creative":{"type":"hardcoded","info":{"key":"k"}}}""")}]}""").campaigns!!
        assertTrue(selector.selectImpression("e")!!.isDefaultCampaign) // no primary list yet
        // An empty primary list, unlike a null one, sends the selector to the fallback only for
        // campaign types the limits mark as required.
        selector.campaigns = emptyList()
        assertNull(selector.selectImpression("e")) // subscription is not a required type
        selector.limits = limits("""{"required_campaign_types":["subscription"]}""")
        assertEquals("f", selector.selectImpression("e")!!.campaign.name)

        // "p" matches any subscriber on event "e"; "q" is for paid users only and is assigned the
        // placement "x".
        selector.campaigns = context("""{"campaigns":[${campaign("p")},
            {"name":"q","campaign_type":"rewarded_video","subscription_status":"paid","placements":["x"]}]}""").campaigns
        // The primary list wins for "e", and "p" is neither a default campaign nor a placement.
        val primary = selector.selectImpression("e")!!
        assertEquals("p", primary.campaign.name)
        assertFalse(primary.isDefaultCampaign || primary.isPlacement)
        // An assigned placement passes with no other check (here: the subscription status).
        assertTrue(selector.selectImpression("x")!!.isPlacement)
    }

    @Test
    fun parsesEachCampaignType() {
        // The stub file is read relative to the working directory, and its order fixes which index
        // holds which type.
        val campaigns = context(File("stubs/host/campaignserver/campaigns.json").readText()).campaigns!!
        assertEquals("weekly_no_trial", (campaigns[0] as SubscriptionCampaign).creative.id)
        assertEquals("Rate", (campaigns[1] as RateReviewCampaign).creative.actionBtn)
        val promo = campaigns[2] as CrossPromoCampaign
        assertEquals("com.example.puzzle", promo.promotedAppId)
        assertTrue(promo.image!!.portrait!!.endsWith("creatives/cross_promo_portrait.png"))
        assertNull(promo.alert)
        assertEquals(LoaderSplash(1000.0, 5000.0), (campaigns[3] as InterstitialCampaign).splash)

        // Besides one rewarded video, the test expects an unknown type "banner", a type "video"
        // and a subscription whose creative type is "image" all to parse as UnsupportedCampaign
        // rather than fail.
        val odd = context("""{"campaigns":[${campaign("r")},${campaign("b", "banner")},${campaign("u", "video")},
            ${campaign("s", "subscription", extra = ""","info":{"creative":{"type":"image","info":{}}}""")}]}""").campaigns!!
        assertTrue(odd[0] is RewardedVideoCampaign)
        assertTrue(odd.drop(1).all { it is UnsupportedCampaign })
    }
}
