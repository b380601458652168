/*
 * Keeps one process-wide subscription status in sync with the billing client, caches it in
 * preferences and publishes it to observers. init builds the collaborators, restores the cached
 * status and ties foreground changes to the billing connection, subscription checks and the
 * history loader. Each check result goes through updateStatus, which persists the status and emits
 * it on a replaying subject. Purchases publish a result event, set a provisional status and then
 * run a refreshing check. Every public call other than init reads lateinit properties, so init
 * must run first.
 */
package com.obnenor.subs.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import app.modules.common.foreground.ForegroundTracker
import app.analytics3.SubscriptionManager as AnalyticsManager
import app.billing2.ProductDetailsCheck
import app.billing2.SubscriptionCheckTask
import app.cache.PrefsStore
import app.cache.RetryScheduler
import app.torteren.PaymentInterceptor
import app.purchase.PurchaseFlow
import app.purchase.PurchaseResult
import app.common.runOnMainThread
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Subscription manager class to perform validation, caching of a subscription purchases
 * and interactions with a SDK client. Call [init] with the Application before use.
 */

@SuppressLint("CheckResult,StaticFieldLeak")
object SubscriptionManager {

    private lateinit var app: Application
    private lateinit var config: SubsState
    private lateinit var analyticsManager: AnalyticsManager
    private lateinit var billingClientConnector: BillingManager
    private lateinit var mainPrefs: MainPrefs
    private lateinit var historyStorage: PrefsStore
    private lateinit var historyLoader: RetryScheduler

    /**
     * Assigned only in updateStatus, so the cached preference, the subject and this field change
     * together.
     */
    lateinit var subscriptionStatus: SubscriptionStatus
        private set
    lateinit var debugger: PaymentInterceptor

    /**
     * BehaviorSubject replays the latest status, so a late subscriber still gets the current
     * value.
     */
    private val subscriptionStatusSubject = BehaviorSubject.create<SubscriptionStatus>()
    /**
     * PublishSubject has no replay; a subscriber attached after a purchase finishes misses its
     * result.
     */
    private val purchaseResultSubject = PublishSubject.create<PurchaseResult>()

    /**
     * Created on first use, which is after init has assigned billingClientConnector.
     */
    private val purchaseFlowManager by lazy { PurchaseFlow(billingClientConnector) }

    fun init(app: Application, configure: (SubsState.() -> Unit)? = null) {
        // A second init returns here, so its configure block is ignored and nothing is rebuilt.
        if (this::app.isInitialized) return

        this.app = app

        val subs = SubsState()
        configure?.invoke(subs)
        config = subs

        debugger = PaymentInterceptor.create(subs.trialActive, app)
        analyticsManager = AnalyticsManager(app, config).also { it.configure() }
        mainPrefs = MainPrefs(app)

        billingClientConnector = BillingManager(app).apply {
            // Every purchase update triggers a fresh check, whatever the response code.
            setUpdateListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
                    checkSubscription()
                }
            })
        }
        historyStorage = PrefsStore(app)
        historyLoader = RetryScheduler(billingClientConnector, historyStorage)

        // Runs once at startup, before any foreground event starts the loader.
        historyLoader.checkStale()

        ForegroundTracker.init(app)
        ForegroundTracker.stateObservable.subscribe { isActive ->
            if (isActive) onForeground() else onBackground()
        }

        // Restores the cached status without writing it back; subscriptionStatus is still unset,
        // so no analytics sync runs.
        updateStatus(mainPrefs.subscriptionStatus().get(), false)
    }

    private fun onBackground() {
        billingClientConnector.setRetainConnection(false)

        historyLoader.stop()
    }

    private fun onForeground() {
        // The connection is kept open before the check, so the check and later retries can use it.
        billingClientConnector.setRetainConnection(true)

        checkSubscription()

        historyLoader.start()
    }

    private fun updateStatus(
        newValue: SubscriptionStatus,
        sync: Boolean
    ) {
        // Analytics purchases sync only on an inactive-to-active change, e.g. Inactive to
        // ActiveTrial, not ActivePaid to ActiveTrial.
        if (this::subscriptionStatus.isInitialized) {
            if (!subscriptionStatus.isActive && newValue.isActive)
                analyticsManager.syncPurchases()
        }

        if (sync) mainPrefs.subscriptionStatus().set(newValue)

        subscriptionStatus = newValue
        subscriptionStatusSubject.onNext(newValue)
    }

    fun checkSubscription(
        refresh: Boolean = false,
        skuDetails: SkuDetails? = null,
        listener: ((SubscriptionCheckTask.CheckResult?) -> Unit)? = null
    ) {
        // Each call builds its own task; nothing here serialises overlapping checks, so whichever
        // finishes last sets the status.
        val task = SubscriptionCheckTask(
            app,
            billingClientConnector,
            historyStorage,
            mainPrefs,
            config,
            debugger,
            analyticsManager
        )

        task.start(refresh, skuDetails) { op ->
            if (op != null && op.isSuccess && op.status != null) {
                val status = op.status

                if (debugger.enabled)
                    status.touch(System.currentTimeMillis())

                updateStatus(status, true)
            } else {
                // On failure or a null result the current status is kept, but it is still
                // persisted and emitted again to observers.
                updateStatus(subscriptionStatus, true)
            }

            // Scheduling runs after the status update, whether or not the check succeeded.
            scheduleSubsCheck(op)

            listener?.invoke(op)
        }
    }

    private fun scheduleSubsCheck(op: SubscriptionCheckTask.CheckResult?) {
        // WorkManager.getInstance throws if WorkManager has not been initialised; scheduling is
        // then skipped with only a log line.
        val workManager = try {
            WorkManager.getInstance(
                app
            )
        } catch (ex: Exception) {
            Timber.e("WorkManager is not configured properly!")
            return
        }

        // A successful check that found no active, unverified subscription needs no periodic re-check
        if (op != null && op.isSuccess) {
            // A failed or null check keeps the re-check. Example: success, ActivePaid, not
            // verified, so a re-check is enqueued.
            if (op.status?.isActive != true || op.verified) {
                workManager.cancelAllWorkByTag("subs_check")
                return
            }
        }

        // Period is 86,400,000 ms (24 hours) with a 14,400,000 ms (4 hour) flex window.
        val builder = PeriodicWorkRequest.Builder(
            CheckWorker::class.java, 1L * 1000 * 60 * 60 * 24,
            TimeUnit.MILLISECONDS, 1L * 1000 * 60 * 60 * 4, TimeUnit.MILLISECONDS
        )
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        builder
            .setConstraints(constraints)
            .addTag("subs_check")

        // KEEP leaves an already enqueued unique request in place, so repeated checks do not reset
        // its schedule.
        workManager.enqueueUniquePeriodicWork(
            "subs_check_name",
            ExistingPeriodicWorkPolicy.KEEP,
            builder.build()
        )
    }

    fun querySkuDetails(
        productId: List<String>,
        callback: (skuDetailsList: List<SkuDetails>?) -> Unit
    ) {
        runOnMainThread {
            ProductDetailsCheck(billingClientConnector).queryDetails(productId, callback)
        }
    }

    fun startPurchase(activity: Activity, sku: String) {
        runOnMainThread {
            purchaseFlowManager.startPurchase(activity, sku) { skuDetails, purchase ->
                if (skuDetails != null && purchase != null) {
                    // Trial eligibility comes from the history entry for this sku as it stands
                    // before the refreshing check below runs.
                    val isNewTrial = isTrialEligible(
                        historyStorage,
                        skuDetails,
                        purchase
                    )

                    val purchaseState = if (isNewTrial)
                        SubscriptionStatus.State.ActiveTrial
                    else
                        SubscriptionStatus.State.ActivePaid

                    val isTrialUsed = isNewTrial
                    purchaseResultSubject.onNext(
                        PurchaseResult.FACTORY.create(
                            sku,
                            isTrialUsed
                        )
                    )
                    // A provisional active status is set and persisted at once; the refresh check
                    // that follows may replace it.
                    updateStatus(
                        SubscriptionStatus(
                            purchaseState
                        ), true
                    )
                    checkSubscription(true, skuDetails)
                } else {
                    // A missing sku details or purchase is published as a failure, and the status
                    // is left unchanged.
                    purchaseResultSubject.onNext(PurchaseResult.FACTORY.failure())
                }
            }
        }
    }

    fun logEvent(event: String) {
        analyticsManager.appsFlyerTracker.track(
            event
        )
    }

    /**
     * Status events are delivered on the main thread; purchase results arrive on whichever thread
     * emitted them.
     */
    fun observeSubscriptionStatus(): Observable<SubscriptionStatus> =
        subscriptionStatusSubject.observeOn(AndroidSchedulers.mainThread())
    fun observePurchaseResults(): Observable<PurchaseResult> = purchaseResultSubject

    /** Hands the push token to AppsFlyer, which uses it to measure uninstalls. */
    fun sendToken(token: String) {
        analyticsManager.appsFlyerTracker.updateUninstallToken(token)
    }
}
