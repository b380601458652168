/*
 * Wires campaign selection, impression counting, campaign loading and analytics together for one
 * app and user, and keeps the active campaign set current. At construction it builds the config
 * and seeds the selector from the on-disk cache and an optional bundled JSON asset. It then
 * restores the stored subscription state and starts a network load, whose listener caches the
 * result and swaps it into the selector. Callers ask for a campaign per event name. The chosen
 * impression is remembered per campaign type, so later impression, click and subscription calls
 * report against it.
 */
package app.modules.campaigns

import android.annotation.SuppressLint
import android.app.Application
import app.analytics2.AnalyticsTracker
import app.analytics2.EventsCache
import app.campaigns.CampaignSelector
import app.campaigns.CampaignsCache
import app.campaigns.CampaignsLoader
import app.campaigns.GandalfConfig
import app.campaigns.GandalfPreferences
import app.campaigns.ImpressionTracker
import app.counters.CounterPrefs
import auth.client.ApiClient
import auth.client.Endpoint
import auth.client.TokenManager
import app.support.SessionCounter
import app.support.helpers.getVersionName
import app.support.helpers.readAssetText
import app.support.helpers.fromJson
import app.modules.common.foreground.ForegroundTracker
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.config.User
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap
import java.util.concurrent.Callable

class CampaignSdk(
    private val context: Application,
    private val applicationName: String,
    private val userId: String,
    private val defaultConfig: String?,
    private val staging: Boolean,
    private val loggingEnabled: Boolean
) {
    /**
     * The process-wide tracker object; it emits foreground changes only once its init has
     * registered it with the application.
     */
    private val foregroundTracker: ForegroundTracker = ForegroundTracker

    private val generalStorage: GandalfPreferences by lazy {
        GandalfPreferences(context, getVersionName(context))
    }

    private val campaignsTracker: ImpressionTracker by lazy {
        ImpressionTracker(sessionTracker, foregroundTracker, CounterPrefs(context))
    }

    private val campaignProvider: CampaignSelector by lazy {
        CampaignSelector(context, campaignsTracker)
    }

    private val campaignsStorage: CampaignsCache by lazy {
        CampaignsCache(context)
    }

    /**
     * Assigned in initialize(), so any use before that would throw; this is why init calls
     * initialize() before setSubscriptionState and startLoading.
     */
    private lateinit var campaignsLoader: CampaignsLoader
    private lateinit var analyticsTracker: AnalyticsTracker
    private lateinit var config: GandalfConfig

    private val networkClient: ApiClient by lazy {
        ApiClient(Endpoint(staging, context), loggingEnabled)
    }

    /**
     * Built eagerly during construction, so it exists before init runs and before the lazy
     * impression tracker first reads it.
     */
    private val sessionTracker : SessionCounter = SessionCounter(
        context,
        generalStorage,
        foregroundTracker
    )

    /**
     * Last impression chosen by getCampaign for each campaign type; a new choice for the same type
     * overwrites the old one, and the tracking methods look up only this entry.
     */
    private val impressions: MutableMap<CampaignType, CampaignImpression>

    init {
        this.impressions = LinkedHashMap()
        this.initialize()

        // Restores the state saved by an earlier setSubscriptionState and feeds it back to both
        // the selector and analytics.
        setSubscriptionState(SubscriptionState.fromValue(generalStorage.getSubscriptionState().get()))
        startLoading()
    }

    private fun initialize() {
        val application = com.obnenor.gandalf.model.config.Application(context, generalStorage, applicationName)
        // True while the running version equals the first recorded install version, e.g. installed
        // at version A and running A; after an update to B it is false.
        val firstLaunch =
            application.firstInstalledVersion == application.version

        val user = User(userId, firstLaunch, generalStorage)
        config = GandalfConfig(context, application, user)

        // Campaigns cached from the last successful load come first; with no cache, limits start
        // empty and campaigns null.
        val cachedCampaigns = campaignsStorage.context
        campaignProvider.limits = cachedCampaigns?.limits ?: Limits.empty()
        campaignProvider.campaigns = cachedCampaigns?.campaigns
        campaignProvider.fallbackCampaigns = emptyList()

        // The bundled asset always supplies the fallback campaigns but fills limits only when the
        // cache had none, e.g. no cache plus an asset with limits L gives L, while non-empty
        // cached limits are kept.
        val defaultCampaigns = readDefaultCampaigns()
        if (defaultCampaigns != null) {
            campaignProvider.fallbackCampaigns = defaultCampaigns.campaigns ?: emptyList()
            if (campaignProvider.limits.isEmpty) {
                campaignProvider.limits = defaultCampaigns.limits ?: Limits.empty()
            }
        }

        // One token manager is shared by analytics and the loader.
        val tokenManager = TokenManager(networkClient, generalStorage, config, sessionTracker)
        val eventsCache = EventsCache(context)

        analyticsTracker = AnalyticsTracker(networkClient, tokenManager, eventsCache)
        campaignsLoader = CampaignsLoader(networkClient, tokenManager, user).apply {
            // Runs for a finished load: persists it, replaces the active campaigns even with null,
            // and replaces limits only when the load brought a non-empty set.
            listener = { loadedCampaigns ->
                saveCampaigns(loadedCampaigns)

                campaignProvider.campaigns = loadedCampaigns.campaigns

                val loadedLimits = loadedCampaigns.limits
                if (loadedLimits != null && !loadedLimits.isEmpty) {
                    campaignProvider.limits = loadedLimits
                }

            }

        }
    }

    /**
     * Returns null when no asset path was given or the asset text could not be read; otherwise
     * Gson parses the text into a campaigns context.
     */
    private fun readDefaultCampaigns(): CampaignsContext? {
        if (defaultConfig == null) {
            return null
        }

        val text = readAssetText(context.assets, defaultConfig)

        return text?.let {
            fromJson(
                Gson(),
                it,
                CampaignsContext::class.java
            )
        }
    }

    /**
     * Turns off A/B testing support for the user only when nothing was ever cached and no loaded
     * campaigns are present.
     */
    private fun disableABTestingIfEmpty() {
        if (campaignsStorage.context == null && campaignProvider.campaigns.isNullOrEmpty()) {
            config.user.supportABTesting = false
        }
    }

    fun endSession() {
        sessionTracker.startSession()
        analyticsTracker.flush()
    }

    fun startSession() {
        analyticsTracker.trackLaunch(AnalyticsTracker.EventKind.LAUNCH)
    }

    fun flush() {
        analyticsTracker.flush()
    }

    /**
     * Results arrive through the listener set in initialize(), not as a return value.
     */
    fun startLoading() {
        campaignsLoader.load()
    }

    /**
     * Persists the string value so the next construction restores it, then pushes the state to the
     * selector and analytics.
     */
    fun setSubscriptionState(state: SubscriptionState) {
        generalStorage.getSubscriptionState().set(state.stringValue)

        campaignProvider.subscriptionState = state
        analyticsTracker.subscriptionState = state
    }

    internal val limits: Limits
        get() = campaignProvider.limits

    internal fun createImpression(campaign: Campaign, eventName: String): Impression {
        return campaignsTracker.createImpression(campaign, eventName)
    }

    /**
     * Returns null when the selector picks nothing for the event; a default-campaign pick may also
     * disable A/B testing before the impression is stored under its type.
     */
    internal fun getCampaign(eventName: String): Campaign? {
        val impression = campaignProvider.selectImpression(eventName)
        if (impression != null && impression.isDefaultCampaign) {
            disableABTestingIfEmpty()
        }
        if (impression != null) {
            impressions[impression.campaign.type] = impression
        }

        return impression?.campaign
    }

    /**
     * Does nothing unless getCampaign earlier chose a campaign of this type. The impression is
     * counted first, then reported; banner, rewarded video and interstitial go out as ad
     * impressions with adInfo, all other types as plain impressions without it.
     */
    fun trackImpression(type: CampaignType, adInfo: Map<String, Any>) {
        val impression = impressions[type]
        if (impression != null) {
            campaignsTracker.trackImpression(impression)
            when (impression.campaign.type) {
                CampaignType.BANNER, CampaignType.REWARDED_VIDEO, CampaignType.INTERSTITIAL -> {
                    trackEvent(AnalyticsTracker.ImpressionKind.ADS_IMPRESSION, impression, adInfo)
                }
                else -> {
                    trackEvent(AnalyticsTracker.ImpressionKind.IMPRESSION, impression)
                }
            }
        }
    }

    /**
     * Reports a click against the last chosen impression of this type; ignored when none was
     * chosen.
     */
    fun trackClick(type: CampaignType) {
        val impression = impressions[type]
        if (impression != null) {
            trackEvent(AnalyticsTracker.ImpressionKind.CLICK, impression)
        }
    }

    /**
     * Uses the last chosen subscription campaign; trial and paid activations are reported as
     * different kinds.
     */
    fun trackSubscription(isTrial: Boolean) {
        val impression = impressions[CampaignType.SUBSCRIPTION]
        if (impression != null) {
            trackEvent(
                if (isTrial)
                    AnalyticsTracker.ImpressionKind.TRIAL_ACTIVATION
                else
                    AnalyticsTracker.ImpressionKind.PAID_SUBSCRIPTION_ACTIVATION, impression
            )
        }
    }

    /**
     * Builds a fresh impression event from the stored campaign and its event name for every
     * report, then hands it with the kind and optional ad details to analytics.
     */
    private fun trackEvent(
        kind: AnalyticsTracker.ImpressionKind,
        impression: CampaignImpression,
        adInfo: Map<String, Any>? = null
    ) {
        val eventName = impression.eventName
        val event = campaignsTracker.createImpression(impression.campaign, eventName)
        analyticsTracker.trackImpression(kind, event, adInfo)
    }

    @SuppressLint("CheckResult")
    private fun saveCampaigns(campaigns: CampaignsContext) {
        Single.fromCallable(Callable { campaignsStorage.context = campaigns })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

}
