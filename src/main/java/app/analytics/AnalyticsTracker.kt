/*
 * Fans each named analytics event, with optional string attributes, out to three SDK wrappers:
 * FacebookAnalytics, CrashReporter and FlurryAnalytics. initialize must run first; it starts the
 * three SDKs, then waits on runWhenReady with the ConsentManager. Events tracked before that
 * callback fires are queued in memory. Once it fires, the queue is flushed in order and later
 * events are dispatched directly. Every SDK call runs on one dedicated background looper thread,
 * in the order the events were posted.
 */
package app.analytics

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import app.modules.common.consent.ConsentManager
import app.model.status.AdErrorType
import app.model.status.AdResult
import app.model.status.BrokenItemType
import app.tools.ToolType
import app.util.runWhenReady
import com.obnenor.archeology.notification.NotificationType
import com.obnenor.subs.core.SubscriptionStatus
import timber.log.Timber
import java.util.LinkedList

class AnalyticsTracker(
    private val config: ConsentManager,
    private val facebook: FacebookAnalytics,
    private val crashReporter: CrashReporter,
    private val flurry: FlurryAnalytics
) {

    /**
     * Becomes true only inside the runWhenReady callback and is never reset, so it decides for
     * each track call whether to queue or dispatch.
     */
    private var ready = false
    // Events tracked before the consent manager is ready are held here
    private val pendingEvents = LinkedList<PendingEvent>()
    /**
     * Lazy, so the thread starts on the first dispatch. Because it is a single thread, SDK calls
     * never run concurrently and keep the order of dispatch.
     */
    private val loggingHandler by lazy {
        HandlerThread("fb logging").also { it.start() }.looper.let { Handler(it) }
    }

    @SuppressLint("CheckResult")
    fun initialize() {
        facebook.initFacebook()
        flurry.initFlurry()
        crashReporter.initCrashlytics()
        runWhenReady(config) {
            ready = true
            drainPendingEvents()
        }
    }

    /**
     * Each public track method is a fixed event name, plus attributes built by the optional Bundle
     * block.
     */
    fun trackVideoReplayed() = track("Video Replayed")

    fun trackInterstitialAttention() = track("Interstitial Attention Screen")
    fun trackInterstitialShown() = track("Interstitial Showed")

    fun trackSubscriptionActivation() = track("Subscription Activation")
    fun trackSubscriptionScreenOpened(source: String) = track("Subscription Screen Opened") {
        putString("Source", source)
    }

    fun trackTreasureFinished(treasure: String) = track("Treasure Finished") {
        putString("Treasure", treasure)
    }

    fun trackTreasureOpened(treasure: String) = track("Treasure Opened") {
        putString("Treasure", treasure)
    }

    fun trackToolUnlocked(tool: ToolType) = track("Tool Unlocked") {
        putString("Tool", tool.toolName)
    }

    fun trackToolBroken(tool: ToolType) = track("Tool Broken") {
        putString("Tool", tool.toolName)
    }

    /**
     * Only ActivePaid and ActiveTrial get their own label; every other state, including any new
     * one, is reported as "Free".
     */
    fun trackAppLaunch(status: SubscriptionStatus) = track("App Launch") {
        putString(
            "Status",
            when (status.state) {
                SubscriptionStatus.State.ActivePaid -> "Paid"
                SubscriptionStatus.State.ActiveTrial -> "Trial"
                else -> "Free"
            }
        )
    }

    /**
     * The when has no else and is used as a value, so it must be exhaustive. Adding a
     * NotificationType stops this compiling until it gets a label here.
     */
    fun trackDeepLink(type: NotificationType) = track("Deep Link") {
        putString(
            "Source",
            when (type) {
                NotificationType.RepairedTool -> "Tools Recovered"
                NotificationType.IncompleteArt -> "Unfinished Art"
                NotificationType.Daily -> "Daily 20:26"
                NotificationType.DailyWeekend -> "Daily 13:26"
                NotificationType.ComeBack -> "Come back"
                NotificationType.Remote -> "Remote"
            }
        )
    }

    fun trackRewardedVideoRequest(source: BrokenItemType, response: AdResult) =
        track("Rewarded Video Request") {
            putString("Source", source.label)
            putString("Response", response.label)
        }

    fun trackSessionStartInterNotShown(reason: AdErrorType) =
        track("Session Start Inter Not Shown") {
            putString("Reason", reason.label)
        }

    fun trackSharing(treasure: String, destination: TreasureDestination) = track("Sharing") {
        putString("Treasure", treasure)
        putString("Destination", destination.label)
    }

    fun trackSharingOpened(treasure: String) = track("Sharing Opened") {
        putString("Treasure", treasure)
    }

    /**
     * Exhaustive over ToolType in the same way, so a new tool must be given a name here before the
     * code builds.
     */
    private val ToolType.toolName: String
        get() = when (this) {
            ToolType.Pickaxe -> "Pickaxe"
            ToolType.Jackhammer -> "Jackhammer"
            ToolType.Hammer -> "Hammer"
        }

    /**
     * The bundle is built right away, even when the event is queued, so attribute values are
     * captured at call time. With no block the bundle is null, and each wrapper logs only the
     * name.
     */
    fun track(name: String, block: (Bundle.() -> Unit)? = null) {
        val bundle = block?.let { Bundle().apply { it() } }
        if (ready) dispatch(name, bundle)
        else {
            Timber.d("Analytics event is added to queue: $name")
            pendingEvents.add(PendingEvent(name, bundle))
        }
    }

    /**
     * The debug log is written on the caller's thread, while the three SDK calls run later on the
     * logging thread.
     */
    private fun dispatch(name: String, bundle: Bundle?) {
        Timber.d("Analytics event: $name")
        loggingHandler.post {
            facebook.logEvent(name, bundle)
            crashReporter.logEvent(name, bundle)
            flurry.logEvent(name, bundle)
        }
    }

    /**
     * Dispatches in insertion order and clears only afterwards, so each queued event is sent
     * exactly once.
     */
    private fun drainPendingEvents() {
        pendingEvents.forEach { dispatch(it.name, it.bundle) }
        pendingEvents.clear()
    }

    /**
     * Holds an event until dispatch is allowed.
     */
    private class PendingEvent(val name: String, val bundle: Bundle?)
}
