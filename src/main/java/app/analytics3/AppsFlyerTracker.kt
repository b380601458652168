package app.analytics3

import android.annotation.SuppressLint
import android.app.Application
import com.android.billingclient.api.SkuDetails
import app.modules.common.consent.ConsentManager
import com.obnenor.subs.core.SubsState
import app.billing.util.PriceUtils
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.adrevenue.AppsFlyerAdRevenue
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType
import com.revenuecat.purchases.Purchases
import io.reactivex.rxkotlin.subscribeBy

/**
 * Acts as its own conversion listener, so install conversion data reaches Purchases as AppsFlyer
 * attribution.
 */
class AppsFlyerTracker(
    private val application: Application,
    private val config: SubsState
) : AppsFlyerConversionListener {

    private val gdpr by lazy { ConsentManager(application) }

    @SuppressLint("CheckResult")
    fun start() {
        val instance = AppsFlyerLib.getInstance()
        instance.init(config.orderId, this, application).apply {
            setDebugLog(config.enabled || config.trialActive)
            // Customer user id is set only for a non-null sessionToken, the same value passed to
            // Purchases.configure.
            config.sessionToken?.let {
                setCustomerUserId(it)
            }
        }

        // ad revenue is recorded through the MoPub wrapper only
        val builder = AppsFlyerAdRevenue.Builder(application)
        builder.skip(
            AppsFlyerAdRevenueWrapperType.APPLOVIN,
            AppsFlyerAdRevenueWrapperType.UNITY_ADS,
            AppsFlyerAdRevenueWrapperType.GOOGLE_ADMOB,
            AppsFlyerAdRevenueWrapperType.FACEBOOK_AUDIENCE_NETWORK)

        AppsFlyerAdRevenue.initialize(builder.build())
        AppsFlyerAdRevenue.moPubWrapper().recordImpressionData()

        // With consent already granted, tracking starts at once. Otherwise it waits for the first
        // true from gdpr.granted; take(1) makes this subscription start tracking at most once. The
        // disposable is discarded, hence the CheckResult suppression.
        if (gdpr.isGranted()) {
            AppsFlyerLib.getInstance().startTracking(application)
        } else {
            // start tracking once consent is given
            gdpr.granted
                    .filter { it }
                    .take(1)
                    .subscribeBy(onNext = {
                        AppsFlyerLib.getInstance().startTracking(application)
                    })
        }
    }

    override fun onInstallConversionDataLoaded(map: MutableMap<String, String>?) {
        // A null conversion map is ignored.
        map?.apply {
            Purchases.addAttributionData(
                this, Purchases.AttributionNetwork.APPSFLYER,
                AppsFlyerLib.getInstance().getAppsFlyerUID(application)
            )
        }
    }

    fun trackFirstPayment() {
        AppsFlyerLib.getInstance().trackEvent(application, "First Payment", emptyMap())
    }

    fun trackStartTrial() {
        AppsFlyerLib.getInstance().trackEvent(application, "Start Trial", emptyMap())
    }

    fun track(event: String) {
        AppsFlyerLib.getInstance().trackEvent(application, event, emptyMap())
    }

    fun trackPurchase(purchase: SkuDetails) {
        val parameters = HashMap<String, Any>()
        // Revenue is a double from PriceUtils, with the currency and sku taken from the same
        // SkuDetails.
        parameters[AFInAppEventParameterName.REVENUE] = PriceUtils.priceAsDouble(purchase)
        parameters[AFInAppEventParameterName.CURRENCY] = purchase.priceCurrencyCode
        parameters[AFInAppEventParameterName.CONTENT_ID] = purchase.sku


        AppsFlyerLib.getInstance()
            .trackEvent(application, AFInAppEventType.PURCHASE, parameters)
    }

    /**
     * Conversion and attribution failures are ignored.
     */
    override fun onInstallConversionFailure(errorMessage: String?) {
    }

    override fun onAttributionFailure(errorMessage: String?) {
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
    }

    fun updateUninstallToken(token : String) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(application, token)
    }
}
