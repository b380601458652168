package app.screens

import android.view.View
import app.billing.SubscriptionPlan
import app.premium.PremiumFragment
import app.premium.PremiumLayout
import com.android.billingclient.api.PlayStoreStandIn
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.openPremium
import com.obnenor.subs.core.SubsState
import com.obnenor.subs.core.SubscriptionManager
import com.obnenor.subs.core.TestStore
import com.obnenor.archeology.app.App
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import stubs.HostRunner

/** J15 through the premium page over the gallery, on the billing stand-in. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class PremiumPageTest {
    private val h = AppHarness()

    @After
    fun close() {
        h.close()
        PlayStoreStandIn.reset()
    }

    @Test
    fun `the premium page stays open unpaid and closes once a purchase is made`() {
        // the store of this test signs its purchases: its key is the one the app checks them with
        (SubscriptionManager::class.java.getDeclaredField("config").apply { isAccessible = true }.get(SubscriptionManager) as SubsState)
            .deviceId = TestStore.publicKey
        // Offers the weekly trial plan at a price of $1.99, with trial "P3D" (an ISO 8601 period
        // of three days).
        TestStore.offer(SubscriptionPlan.WeeklyTrial, "$1.99", trial = "P3D")
        h.router.openPremium("test", PremiumLayout.TwoOptions)
        h.waitFor("the premium page") { h.page<PremiumFragment>()?.isResumed == true }
        val trial = h.page<PremiumFragment>()!!.requireView().findViewById<View>(R.id.weekTrialBtn)

        trial.performClick()
        // Sixty frames pass with no purchase queued, so a tap alone does not close the page.
        h.frames(60)
        assertNotNull("unpaid, the page stays", h.page<PremiumFragment>())

        // Queues the purchase that the next tap receives.
        PlayStoreStandIn.setNextPurchase(TestStore.purchase(SubscriptionPlan.WeeklyTrial, "GPA.3333-4444"))
        trial.performClick()
        h.waitFor("the page to close once paid") { h.page<PremiumFragment>() == null }
    }
}
