package com.obnenor.subs.core

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.util.Base64
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.analytics.AnalyticsTracker
import app.analytics.CrashReporter
import app.analytics.FacebookAnalytics
import app.analytics.FlurryAnalytics
import app.billing.SubscriptionPlan
import app.debug.premium.DefaultPremiumSource
import app.modules.common.consent.ConsentManager
import app.modules.common.foreground.ForegroundTracker
import app.prefs.GeneralPrefs
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.obnenor.archeology.app.ScreenNavigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.HostRunner
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import com.obnenor.archeology.ads.SubscriptionManager as PremiumManager

/** The store of a test: its own key pair signs the purchases it sells (no product key is made). */
object TestStore {
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    val publicKey: String = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    fun sign(json: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keys.private); update(json.toByteArray()); Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    fun offer(plan: SubscriptionPlan, price: String, trial: String = "") = PlayStoreStandIn.addProduct(SkuDetails(
        """{"productId":"${plan.productId}","type":"subs","price":"$price","price_amount_micros":1990000,""" +
            """"price_currency_code":"USD","freeTrialPeriod":"$trial"}"""))

    fun purchase(plan: SubscriptionPlan, orderId: String, signature: String? = null): Purchase {
        val json = """{"orderId":"$orderId","productId":"${plan.productId}","purchaseToken":"t-$orderId"}"""
        return Purchase(json, signature ?: sign(json))
    }

    /** The app's subscription parts as App and AppModule set them up, the store's key configured. */
    fun premiumManager(app: Application, activity: Activity?): PremiumManager {
        // The manager is a process-wide object: one set up by an earlier test's App (with its own
        // Application and no test key) is set up again for this test.
        SubscriptionManager::class.java.getDeclaredField("app").apply { isAccessible = true }.set(SubscriptionManager, null)
        SubscriptionManager.init(app) {
            deviceId = publicKey
            receipt = "test-revenuecat-key"
        }
        val consent = ConsentManager(app)
        val analytics = AnalyticsTracker(consent, FacebookAnalytics(app, consent), CrashReporter(app), FlurryAnalytics(app, consent))
        val navigator = object : ScreenNavigator {
            override val activity = activity
            override val currentScreen: com.obnenor.archeology.app.Page? = null
            override fun onBackPressed(forcePop: Boolean) {}
            override val previousScreen: com.obnenor.archeology.app.Page? = null
            override fun openPage(screen: com.obnenor.archeology.app.Page, configure: ((com.obnenor.archeology.app.Router.NavigationOptions) -> Unit)?) {}
        }
        return PremiumManager(app, DefaultPremiumSource(), navigator, GeneralPrefs(app), ForegroundTracker, analytics)
            .also { it.init() }
    }

    /** Runs the main looper until [done]; the check task works on its own thread meanwhile. */
    fun waitFor(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}

/** The WorkManager is the app's own: the host creates it through the manifest's initializer (HostRunner). */
@RunWith(HostRunner::class)
class SubscriptionFlowTest {

    @Test
    fun `a purchase activates the status, schedules the re-check, and the status expires once the store has none`() {
        PlayStoreStandIn.reset()
        val app = RuntimeEnvironment.getApplication()
        TestStore.offer(SubscriptionPlan.WeeklyTrial, "$1.99", trial = "P3D")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val premium = TestStore.premiumManager(app, activity)
        val paid = premium.observePaidStatus().test()
        val results = premium.observeResults().test()

        // unpaid: the check finds no purchase
        var checked = false
        SubscriptionManager.checkSubscription { checked = true }
        TestStore.waitFor { checked }
        assertEquals(false, premium.isPremium())

        PlayStoreStandIn.setNextPurchase(TestStore.purchase(SubscriptionPlan.WeeklyTrial, "GPA.1111-2222"))
        premium.purchase(SubscriptionPlan.WeeklyTrial)
        TestStore.waitFor { WorkManager.getInstance(app).getWorkInfosByTag("subs_check").get().isNotEmpty() }

        assertEquals(SubscriptionStatus.State.ActiveTrial, premium.subscriptionStatus.state)
        assertEquals(listOf(false, true), paid.values())
        assertEquals(SubscriptionPlan.WeeklyTrial.productId, results.values().single().productId)
        assertEquals("the price is cached", "$1.99", GeneralPrefs(app).getProductPref("premium_weekly_trial").get())
        // the receipt is not verified by a server here, so the daily re-check stays scheduled
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosByTag("subs_check").get()[0].state)

        // the subscription ended: the store has no purchase any more
        PlayStoreStandIn.reset()
        SubscriptionManager.checkSubscription()
        TestStore.waitFor { paid.values().size == 3 }
        assertEquals(SubscriptionStatus.State.ExpiredTrial, SubscriptionManager.subscriptionStatus.state)
        assertEquals(listOf(false, true, false), paid.values())
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosByTag("subs_check").get()[0].state)
        assertEquals(SubscriptionStatus.State.ExpiredTrial, MainPrefs(app).subscriptionStatus().get().state)
    }
}
