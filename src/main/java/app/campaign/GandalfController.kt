/*
 * Connects the campaign SDK to subscription state and app sessions once GandalfManager is ready.
 * start defers setupObservers through whenReady, so the setup runs at most once and only after
 * initialization. The setup pushes the current subscription state and applies the SDK's session
 * interval to the foreground tracker. It also starts SDK loading whenever a session becomes active
 * and keeps the SDK state and the tracker's enabled flag in step with SubscriptionManager streams.
 */
package app.campaign

import android.annotation.SuppressLint
import com.obnenor.archeology.ads.SubscriptionManager
import app.modules.common.foreground.ForegroundTracker
import io.reactivex.rxkotlin.subscribeBy
import app.common.onSessionActive

class GandalfController constructor(
        private val gandalfManager: GandalfManager,
        private val tracker: CampaignManager,
        private val sessionTimer: ForegroundTracker,
        private val premiumManager: SubscriptionManager
) {
    @SuppressLint("CheckResult")
    fun start() {
        gandalfManager.whenReady {
            setupObservers()
        }
    }

    @SuppressLint("CheckResult")
    private fun setupObservers() {
        gandalfManager.gandalf.setSubscriptionState(premiumManager.subscriptionStatus.state.toSubscriptionState())
        gandalfManager.gandalf.limits.sessionsInterval?.let {
            // The interval is multiplied by 1000, e.g. 30 becomes 30000. With no interval, the
            // tracker's delay stays as it was.
            sessionTimer.setStopDelay((it * 1000L).toLong())
        }
        onSessionActive(sessionTimer) {
            gandalfManager.gandalf.startLoading()
        }

        premiumManager.observeSubscriptionStatus()
                .map { it.state }
                .distinctUntilChanged()
                .subscribeBy(onNext = { gandalfManager.gandalf.setSubscriptionState(it.toSubscriptionState()) })

        // The tracker is enabled only when a purchase result reports a trial.
        premiumManager.observeResults().subscribeBy(onNext = { tracker.setEnabled(it.isTrial) })
    }
}
