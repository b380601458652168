/*
 * Holds the one CampaignSdk instance and signals when it is ready. initGandalf builds the SDK from
 * the stored user id, a default config file name and the test-mode flag. It then waits through
 * runWhenReady on ConsentManager before ending the session and emitting true. isInitialized
 * becomes true as soon as gandalf is assigned, and the subject only after that consent wait.
 * whenReady runs a callback on the first true.
 */
package app.campaign

import android.annotation.SuppressLint
import android.app.Application
import app.billing.BillingKeys
import app.prefs.GeneralPrefs
import app.util.runWhenReady
import app.modules.common.consent.ConsentManager
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import app.modules.campaigns.CampaignSdk

class GandalfManager constructor(
        private val application: Application,
        private val sharedConfig: ConsentManager,
        private val generalPrefs: GeneralPrefs
) {

    lateinit var gandalf: CampaignSdk
        private set
    val isInitialized: Boolean get() = this::gandalf.isInitialized
    val isInitializedSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Must run before anything reads gandalf; a second call replaces the instance.
     */
    fun initGandalf() {
        gandalf = CampaignSdk(
                application,
                "Diggerville",
                generalPrefs.userId.get() as String,
                "gandalf_default_config.json",
                BillingKeys.isTestMode(),
                BillingKeys.isTestMode()
        )
        runWhenReady(sharedConfig) {
            gandalf.endSession()
            isInitializedSubject.onNext(true)
        }
    }

    @SuppressLint("CheckResult")
    fun whenReady(function: () -> Unit) {
        // BehaviorSubject replays its latest value, so callers registering after readiness still
        // run. take(1) limits each callback to a single call.
        isInitializedSubject
                .filter { it }
                .take(1)
                .subscribeBy(onNext = { function() })
    }
}
