@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.campaigns

import android.app.Application
import android.os.Looper
import app.analytics2.EventsCache
import app.modules.campaigns.CampaignSdk
import auth.client.Endpoint
import com.obnenor.gandalf.model.SubscriptionCampaign
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.campaignserver.CampaignServer
import java.io.File

/**
 * J18 / J19 against the campaign server stand-in: start-up load and cache, token reissue, the store queue.
 */
@RunWith(RobolectricTestRunner::class)
class CampaignJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server = CampaignServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(Endpoint.URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(Endpoint.URL_PROPERTY)
    }

    private fun sdk() = CampaignSdk(app, "Diggerville", "user-1", "gandalf_default_config.json", false, false)

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun sessionStartCampaign(sdk: CampaignSdk) = sdk.getCampaign("sessionStart") as? SubscriptionCampaign

    @Test
    fun startGetsTokenAndContextAndCachesIt() {
        // Before the load only the asset fallback is there: it has no sessionStart placement.
        val sdk = sdk()
        assertEquals(null, sessionStartCampaign(sdk))
        await { sessionStartCampaign(sdk)?.let { true } == true && File(app.cacheDir, "campaigns/context").exists() }

        assertEquals("user-1", server.requests("getToken").single()!!.get("clientId").asString)
        assertEquals(1, server.requests("getContext").size)
        assertEquals("weekly_no_trial", sessionStartCampaign(sdk)!!.creative.id)

        // The next start reads the cached context even with no server.
        server.stop()
        assertEquals("premium_weekly", sessionStartCampaign(sdk())!!.name)
    }

    /** Starts a load and waits until its context is cached, so the next load is not dropped as a running one. */
    private fun load(sdk: CampaignSdk, condition: () -> Boolean) {
        val cache = File(app.cacheDir, "campaigns/context")
        await { cache.exists() }
        cache.delete()
        sdk.startLoading()
        await { condition() && cache.exists() }
    }

    @Test
    fun invalidTokenIsReissuedAndTheCallRetried() {
        val sdk = sdk()
        await { sessionStartCampaign(sdk)?.let { true } == true }
        server.expireAll()

        // 1 + 4 refused tries (retry(3)), then one with the reissued token
        load(sdk) { server.requests("getContext").size == 6 }
        assertEquals(1, server.requests("reissueToken").size)
        assertEquals(1, server.requests("getToken").size)

        load(sdk) { server.requests("getContext").size == 7 }
        assertEquals(1, server.requests("reissueToken").size)

        // a refused reissue (4 tries) falls back to a new token
        server.revokeAll()
        load(sdk) { server.requests("getContext").size == 12 }
        assertEquals(5, server.requests("reissueToken").size)
        assertEquals(2, server.requests("getToken").size)
    }

    @Test
    fun trackedEventsReachStoreAndStayOnDiskUntilSuccess() {
        val port = server.port
        server.stop()
        val sdk = sdk()
        sdk.startSession()
        await { EventsCache(app).events?.hasEvents == true }
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(EventsCache(app).events!!.hasEvents)

        server = CampaignServer(requestedPort = port).start()
        sdk.flush()
        await { server.received("AppLaunch").size == 1 && EventsCache(app).events?.hasEvents == false }
        assertEquals("free", server.received("AppLaunch")[0].get("subscriptionStatus").asString)
    }
}
