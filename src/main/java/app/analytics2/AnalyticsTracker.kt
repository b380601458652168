/*
 * Records analytics events in memory, saves them to a file cache and uploads them to the API in
 * batches grouped by model. Each tracking call adds an event to the shared events map and then
 * runs persistAndSend. That call writes the whole map to the cache, fetches a token and asks
 * sendPendingEvents to send one request per model. A successful response removes the sent events
 * and starts another round. An invalid-token error rejects the token and retries. Other failures
 * are logged, and the events stay in the map for a later attempt.
 */
package app.analytics2

import android.annotation.SuppressLint
import app.support.CrashLogger
import app.support.helpers.fromJson
import auth.client.ApiClient
import auth.client.storePayload
import auth.client.TokenManager
import com.obnenor.gandalf.analytics.events.AdsImpressionEvent
import com.obnenor.gandalf.analytics.events.CampaignImpressionEvent
import com.obnenor.gandalf.analytics.events.EventsMap
import com.obnenor.gandalf.analytics.events.ImpressionData
import com.obnenor.gandalf.analytics.events.ImpressionFailEvent
import com.obnenor.gandalf.analytics.events.SimpleAnalyticsEvent
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

internal class AnalyticsTracker(
        private val client: ApiClient,
        private val authProvider: TokenManager,
        private val cache: EventsCache
) {
    /**
     * The key is passed to events.append as the name the event is stored under.
     */
    enum class EventKind(val key: String) {
        LAUNCH("AppLaunch")
    }

    /**
     * ADS_IMPRESSION and IMPRESSION_FAIL each build their own event type. All other kinds,
     * including clicks and activations, are stored as a campaign impression event under their own
     * key.
     */
    enum class ImpressionKind(val key: String) {
        IMPRESSION("Impression"),
        ADS_IMPRESSION("AdsImpression"),
        IMPRESSION_FAIL("ImpressionFail"),
        TRIAL_ACTIVATION("TrialActivation"),
        PAID_SUBSCRIPTION_ACTIVATION("PaidSubscriptionActivation"),
        CLICK("Click")
    }

    /**
     * Starts from whatever map the cache holds, so events left unsent by an earlier run are sent
     * again. If nothing is cached, it starts from an empty map.
     */
    @Volatile
    private var events = cache.events ?: EventsMap()

    /**
     * Holds the model names whose requests are still pending. While it is non-empty,
     * sendPendingEvents starts no new batch.
     */
    @Volatile
    private var sendingModels = HashSet<String>()

    /**
     * Each event reads this when it is appended, so it records the state at tracking time, not at
     * send time.
     */
    var subscriptionState = SubscriptionState.INACTIVE

    fun trackLaunch(event: EventKind) {
        events.append(event.key, SimpleAnalyticsEvent(subscriptionState.stringValue))
        persistAndSend()
    }

    fun trackImpression(impression: ImpressionKind, data: Impression, params: Map<String, Any>?) {
        when (impression) {
            ImpressionKind.ADS_IMPRESSION -> appendAdsImpression(impression, data, params)
            // The reason is "unknown" when params is null, has no "reason" entry, or holds a value
            // there that is not a String.
            ImpressionKind.IMPRESSION_FAIL -> appendImpressionFail(impression, data, params?.get("reason") as? String ?: "unknown")
            else -> appendCampaignImpression(impression, data)
        }
    }

    private fun appendCampaignImpression(impression: ImpressionKind, data: Impression) {
        val event = CampaignImpressionEvent.create(data, subscriptionState.stringValue)
        events.append(impression.key, event)
        persistAndSend()
    }

    private fun appendImpressionFail(impression: ImpressionKind, data: Impression, reason: String) {
        val event = ImpressionFailEvent.create(data, reason, subscriptionState.stringValue)
        events.append(impression.key, event)
        persistAndSend()
    }

    private fun appendAdsImpression(impression: ImpressionKind, data: Impression, params: Map<String, Any>?) {
        // With null params the event is built with null impression data.
        val impressionData = params?.let { ImpressionData.createFromMap(it) }
        val event = AdsImpressionEvent.create(data, impressionData, subscriptionState.stringValue)
        events.append(impression.key, event)
        persistAndSend()
    }

    private fun persistEvents() {
        // Writes the whole map, not only the new event, on an io thread, so the caller returns
        // before the save finishes.
        Single.fromCallable { cache.events = events }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    private fun persistAndSend() {
        persistEvents()
        // A token failure is only logged. The event is already in the map and the cache, so the
        // next track or flush call tries again.
        authProvider.getToken { result ->
            if (result.isSuccess) {
                sendPendingEvents(result.getOrThrow())
            } else {
                CrashLogger.log("Failed to fetch authorization token.", result.exceptionOrNull())
            }
        }
    }

    fun flush() {
        persistAndSend()
    }

    @Synchronized
    private fun sendPendingEvents(token: String) {
        // Sending only starts when no earlier request is still pending. For example, if models A
        // and B were sent and B has not answered, tracking a new event sends nothing. The
        // persistAndSend that follows A's and B's successful responses picks it up.
        if (events.hasEvents && sendingModels.isEmpty()) {
            sendingModels = HashSet(events.getEventModels())
            for (model in sendingModels) {
                // Null entries are dropped before sending. Models with no list are skipped but
                // stay in sendingModels.
                events.eventsByModel(model)?.filterNotNull()?.let { list ->
                    sendEventsForModel(token, model, list)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun sendEventsForModel(token: String, model: String, list: List<Any>) {
        val payload = storePayload(model, list)

        client.sendAnalytics(token, payload).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    sendingModels.remove(model)
                    handleSendSuccess(response, model, list)
                }, { e1 ->
                    sendingModels.remove(model)
                    handleSendError(payload, token, e1)
                })
    }

    private fun handleSendSuccess(response: StoreResponse, model: String, list: List<Any>) {
        // If the response reports no success, the events are kept and nothing is logged. Otherwise
        // only the list that was sent is removed, and the resend picks up events appended in the
        // meantime.
        if (response.success) {
            events.remove(model, list)
            persistAndSend()
        }
    }

    private fun handleSendError(payload: JSONRPCPayload, token: String, e1: Throwable) {
        // Errors that are not HTTP errors are only logged, and the events stay queued.
        if (e1 !is HttpException) {
            CrashLogger.log("Failed to track events.", e1)
            return
        }
        // The body is read once into a string so it can be both parsed and logged.
        val errorBody = e1.response()!!.errorBody()?.string()

        if (errorBody != null) {
            val errorResponse = fromJson(Gson(), errorBody, ErrorResponse::class.java)
            // An expired token is reported back to the provider and the send is retried
            if (errorResponse != null && errorResponse.invalidTokenError) {
                authProvider.rejectToken(token)
                persistAndSend()
                return
            }
        }

        // Any other HTTP error is logged along with the serialized payload, and the events remain
        // in the map.
        CrashLogger.log("Failed to store events. Error: $errorBody. Request payload: ${Gson().toJson(payload)}")
    }
}
