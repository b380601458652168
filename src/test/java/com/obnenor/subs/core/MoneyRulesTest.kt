/*
 * Checks the billing rules using purchases signed by TestStore's own key pair. It covers signature
 * checks and trial eligibility, judged both from a SKU's trial period and from purchase history
 * synced into PrefsStore. It also checks which SubscriptionStatus states unlock premium and how
 * they persist, and how prices and order ids are parsed. Only the trial test uses
 * PlayStoreStandIn, and it resets it before and after, so its owned purchase does not reach other
 * tests.
 */
package com.obnenor.subs.core

import app.billing.SubscriptionPlan
import app.billing.util.PriceUtils
import app.billing.util.SignatureVerifier
import app.cache.PrefsStore
import app.billing2.PurchaseHistoryCheck
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.SkuDetails
import com.obnenor.archeology.ads.StatusCombiner
import com.obnenor.subs.core.SubscriptionStatus.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MoneyRulesTest {

    private val plan = SubscriptionPlan.Monthly

    @Test
    fun `the signature check accepts the store's signature only`() {
        val good = TestStore.purchase(plan, "GPA.1")
        assertTrue(SignatureVerifier.verifyPurchase(good, TestStore.publicKey))
        // Reuses a valid signature on a different orderId, so the JSON no longer matches what was
        // signed.
        val tampered = TestStore.purchase(plan, "GPA.2", signature = good.signature)
        assertFalse(SignatureVerifier.verifyPurchase(tampered, TestStore.publicKey))
        // A key that is not the store's rejects even a correctly signed purchase.
        assertFalse(SignatureVerifier.verifyPurchase(good, "YOUR_LICENSE_KEY"))
        // An empty signature is rejected.
        assertFalse(SignatureVerifier.verifyPurchase(TestStore.purchase(plan, "GPA.3", signature = ""), TestStore.publicKey))
    }

    @Test
    fun `a trial counts only for a sku with a trial period that was never bought`() {
        val history = PrefsStore(RuntimeEnvironment.getApplication())
        val trialSku = SkuDetails("""{"productId":"${plan.productId}","type":"subs","freeTrialPeriod":"P3D"}""")
        val noTrialSku = SkuDetails("""{"productId":"${plan.productId}","type":"subs"}""")
        val purchase = TestStore.purchase(plan, "GPA.4")

        assertTrue(isTrialEligible(history, trialSku, purchase))
        // A SKU with no freeTrialPeriod, or no SKU at all, gives no trial.
        assertFalse(isTrialEligible(history, noTrialSku, purchase))
        assertFalse(isTrialEligible(history, null, purchase))
        // the store's purchase history reaches the app: that sku's trial is used up
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addOwnedPurchase(BillingClient.SkuType.SUBS, purchase)
        var synced: Boolean? = null
        // The check runs off the main thread and reports through its callback; waitFor idles the
        // main looper until that happens.
        PurchaseHistoryCheck(BillingManager(RuntimeEnvironment.getApplication()), history).execute { synced = it }
        TestStore.waitFor { synced != null }
        PlayStoreStandIn.reset()
        // The same trial SKU now fails, because the synced history holds a purchase of it.
        assertFalse(isTrialEligible(history, trialSku, purchase))
    }

    @Test
    fun `status mapping - only the active states unlock premium, a forced flag counts as paid, stored ids map back`() {
        // The expected list follows the enum's declaration order.
        assertEquals(listOf(State.ActivePaid, State.ActiveTrial), State.values().filter { SubscriptionStatus(it).isActive })
        // A true flag forces ActivePaid whatever the input state; a false flag passes the state
        // through unchanged.
        assertEquals(State.ActivePaid, StatusCombiner().apply(SubscriptionStatus(State.ExpiredTrial), true).state)
        assertEquals(State.ExpiredTrial, StatusCombiner().apply(SubscriptionStatus(State.ExpiredTrial), false).state)
        val prefs = MainPrefs(RuntimeEnvironment.getApplication()).subscriptionStatus()
        // When nothing has been stored, the status reads as Inactive.
        assertEquals(State.Inactive, prefs.get().state)
        prefs.set(SubscriptionStatus(State.ExpiredPaid))
        assertEquals(State.ExpiredPaid, prefs.get().state)
        assertEquals(State.Inactive, State.fromId(9))
    }

    @Test
    fun `prices - micros become the amount, renewals are counted from the order id`() {
        val sku = SkuDetails("""{"productId":"p","price_amount_micros":4990000}""")
        // 4990000 micros / 1,000,000 = 4.99; the comparison allows 1e-9 because the value is a
        // double.
        assertEquals(4.99, PriceUtils.priceAsDouble(sku), 1e-9)
        // As a BigDecimal, the same amount prints exactly as 4.99, with no exponent.
        assertEquals("4.99", PriceUtils.priceAsBigDecimal(sku).toPlainString())

        // An order id with no ..N suffix has quantity 0; ..2 gives 3, which is the suffix plus
        // one.
        assertEquals(0, PurchaseParser.parse("GPA.12-34")!!.quantity)
        assertEquals(3, PurchaseParser.parse("GPA.12-34..2")!!.quantity)
        // The base id drops the ..N renewal suffix.
        assertEquals("GPA.12-34", PurchaseParser.parse("GPA.12-34..2")!!.baseOrderId())
        // Empty input and a non-numeric suffix both give null rather than throwing.
        assertNull(PurchaseParser.parse(""))
        assertNull(PurchaseParser.parse("GPA.12-34..x"))
    }
}
