package app.analytics3

import android.annotation.SuppressLint
import android.app.Application
import com.android.billingclient.api.SkuDetails
import app.modules.common.consent.ConsentManager
import com.obnenor.subs.core.SubsState
import com.revenuecat.purchases.Purchases

class SubscriptionManager(
    private val application: Application,
    private val config: SubsState
) {

    private val answersLogger = AnswersPurchaseLogger()
    private val facebookLogger = FacebookEventLogger(application)
    private val tenjinTracker = TenjinTracker(application, config)
    private val gdpr by lazy { ConsentManager(application) }

    val appsFlyerTracker = AppsFlyerTracker(application, config)



    /**
     * Purchases is configured before AppsFlyer starts, because the AppsFlyer conversion callback
     * forwards attribution data to Purchases.
     */
    @SuppressLint("CheckResult")
    fun configure() {
        Purchases.configure(application, config.receipt, config.sessionToken, true)

        appsFlyerTracker.start()
    }

    fun syncPurchases() {
        Purchases.sharedInstance.syncPurchases()
    }

    fun onUserRegistered() {
        facebookLogger.logRegistration()
        // AppsFlyer gets the event only when config has no receipt; Tenjin also needs config to be
        // active.
        if (!config.hasReceipt()) {
            appsFlyerTracker.trackFirstPayment()
            if (config.active) {
                tenjinTracker.trackFirstPayment()
            }
        }
    }

    fun onTrialStarted() {
        facebookLogger.logStartTrial()
        appsFlyerTracker.trackStartTrial()
        if (config.active) {
            tenjinTracker.trackStartTrial()
        }
    }

    /**
     * Answers logging ignores config state, unlike trackPurchase.
     */
    fun logPurchase(purchase: SkuDetails, isFree: Boolean) {
        answersLogger.logPurchase(purchase, isFree)
    }

    fun trackPurchase(purchase: SkuDetails) {
        if (!config.hasReceipt()) {
            appsFlyerTracker.trackPurchase(purchase)
            if (config.active) {
                tenjinTracker.trackPurchase(purchase)
            }
        }
    }
}
