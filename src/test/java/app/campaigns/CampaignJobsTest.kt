/*
 * Drives CampaignSdk, and then the whole running app, against a local CampaignServer. setUp starts
 * the server and points Endpoint at it through a system property, and tearDown undoes both. Loads,
 * event flushes and dialogs finish asynchronously, so the tests poll with await or
 * AppHarness.waitFor while idling the main looper. The file campaigns/context in the cache dir
 * marks a finished load: load and launch delete it first, so its return signals that their own
 * load has ended. The Suppress annotation lets the test reach internal members such as
 * SubscriptionCampaign.creative.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.campaigns

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.analytics2.EventsCache
import app.campaign.CampaignHandler
import app.campaign.GameEvent
import app.campaign.GandalfManager
import app.gallery.preview.BitmapHolder
import app.gallery.view.GalleryFragment
import app.modules.campaigns.CampaignSdk
import app.premium.PremiumFragment
import app.prefs.GeneralPrefs
import app.screens.AppHarness
import app.sharing.ui.SharingFragment
import auth.client.Endpoint
import com.appsflyer.AppsFlyerLib
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.App
import com.obnenor.archeology.app.openSharing
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.studio.game.gallery.gdx.GalleryScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import stubs.HostRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.campaignserver.CampaignServer
import java.io.File
import javax.imageio.ImageIO

/**
 * J18 / J19 against the campaign server stand-in: start-up load and cache, token reissue, the store queue;
 * the rate-and-review and cross-promo prompts in the running app.
 */
@RunWith(HostRunner::class)
class CampaignJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Kept as a var because the event-queue test replaces it with a server on the same port;
     * tearDown stops whichever instance is current.
     */
    private var server = CampaignServer()

    @Before
    fun setUp() {
        server.start()
        // Set after start, so server.url is known.
        System.setProperty(Endpoint.URL_PROPERTY, server.url)
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so a later test does not inherit the URL.
        System.clearProperty(Endpoint.URL_PROPERTY)
    }

    /**
     * Each call builds a fresh SDK on the same Application, so every SDK shares one cache dir and
     * a new one reads what an earlier one cached.
     */
    private fun sdk() = CampaignSdk(app, "Diggerville", "user-1", "gandalf_default_config.json", false, false)

    private fun await(condition: () -> Boolean) {
        // The deadline is 15 s; check then throws an IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Running queued main-looper tasks delivers posted results, and the sleep gives
            // background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The safe cast gives null both when there is no campaign and when the campaign is of another
     * type.
     */
    private fun sessionStartCampaign(sdk: CampaignSdk) = sdk.getCampaign("sessionStart") as? SubscriptionCampaign

    @Test
    fun startGetsTokenAndContextAndCachesIt() {
        // Before the load only the asset fallback is there: it has no sessionStart placement.
        val sdk = sdk()
        assertEquals(null, sessionStartCampaign(sdk))
        // Waits for both the campaign and the cache file, so the second half can read the cache.
        await { sessionStartCampaign(sdk)?.let { true } == true && File(app.cacheDir, "campaigns/context").exists() }

        // single() fails if getToken was called more than once.
        assertEquals("user-1", server.requests("getToken").single()!!.get("clientId").asString)
        assertEquals(1, server.requests("getContext").size)
        assertEquals("weekly_no_trial", sessionStartCampaign(sdk)!!.creative.id)

        // The next start reads the cached context even with no server.
        server.stop()
        // A new SDK, built after the server is gone, can only get the campaign from the cache
        // written above.
        assertEquals("premium_weekly", sessionStartCampaign(sdk())!!.name)
    }

    /** Starts a load and waits until its context is cached, so the next load is not dropped as a running one. */
    private fun load(sdk: CampaignSdk, condition: () -> Boolean) {
        val cache = File(app.cacheDir, "campaigns/context")
        // Waits for any earlier load's cache first; otherwise deleting it could race that load's
        // write.
        await { cache.exists() }
        cache.delete()
        sdk.startLoading()
        await { condition() && cache.exists() }
    }

    @Test
    fun invalidTokenIsReissuedAndTheCallRetried() {
        val sdk = sdk()
        await { sessionStartCampaign(sdk)?.let { true } == true }
        // From here the server refuses the current token, as the counts below show.
        server.expireAll()

        // 1 + 4 refused tries (retry(3)), then one with the reissued token
        load(sdk) { server.requests("getContext").size == 6 }
        assertEquals(1, server.requests("reissueToken").size)
        // The reissue reuses the client's token, so getToken stays at the start's single call.
        assertEquals(1, server.requests("getToken").size)

        // The reissued token now works: one more getContext (6 to 7) and no new reissue.
        load(sdk) { server.requests("getContext").size == 7 }
        assertEquals(1, server.requests("reissueToken").size)

        // a refused reissue (4 tries) falls back to a new token
        server.revokeAll()
        // The counts rise by 5 getContext (7 to 12), 4 reissueToken (1 to 5) and 1 getToken (1 to
        // 2).
        load(sdk) { server.requests("getContext").size == 12 }
        assertEquals(5, server.requests("reissueToken").size)
        assertEquals(2, server.requests("getToken").size)
    }

    @Test
    fun trackedEventsReachStoreAndStayOnDiskUntilSuccess() {
        // The port is saved so a new server can take it and the URL set in setUp still reaches it.
        val port = server.port
        server.stop()
        val sdk = sdk()
        // Starting a session tracks events; with the server stopped they cannot be sent.
        sdk.startSession()
        await { EventsCache(app).events?.hasEvents == true }
        // Half a second of extra idling shows that the failed send does not drop the cached
        // events.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(EventsCache(app).events!!.hasEvents)

        server = CampaignServer(requestedPort = port).start()
        sdk.flush()
        // Waits until the event has arrived exactly once and the on-disk queue has emptied.
        await { server.received("AppLaunch").size == 1 && EventsCache(app).events?.hasEvents == false }
        // No purchase has been made, so the launch reports the free status.
        assertEquals("free", server.received("AppLaunch")[0].get("subscriptionStatus").asString)
    }

    /** The running app (App, MainActivity, the gallery) with its campaigns loaded from the stand-in server. */
    private fun launch(): AppHarness {
        // The cleared stone 0 gives the gallery the treasure that the tests below open.
        val h = AppHarness(clearedStones = listOf(0))
        // Deleted before initGandalf, so the file's return marks this launch's load.
        val cache = File(h.app.cacheDir, "campaigns/context").apply { delete() }
        KoinContextHandler.get().get<GandalfManager>().initGandalf()
        h.waitFor("the campaigns") { cache.exists() }
        return h
    }

    /**
     * model picks the event kind ("Impression" or "Click"), and the filter keeps the events of one
     * campaign.
     */
    private fun impressions(campaign: String, model: String = "Impression") =
        server.received(model).filter { it.get("campaignName").asString == campaign }

    /** The won treasure's dialog, as a tap on its model opens it, closed by its close button. */
    private fun closeTreasureDialog(h: AppHarness) {
        val gallery = h.page<GalleryFragment>()!!
        val treasure = h.treasureList().first { it.stone == 0 }
        (h.activity.getGdxGame().screen as GalleryScreen).itemSelectedEvents
            .emit(BitmapHolder(treasure, true, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        h.waitFor("the treasure dialog") { gallery.childFragmentManager.findFragmentByTag("TreasureDialog")?.isResumed == true }
        gallery.childFragmentManager.findFragmentByTag("TreasureDialog")!!.requireView().findViewById<View>(R.id.closeBtn).performClick()
        h.waitFor("the treasure dialog to close") { gallery.childFragmentManager.findFragmentByTag("TreasureDialog") == null }
    }

    /**
     * Null when there has been no dialog or the latest one has closed.
     */
    private fun shownPrompt() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    @Config(application = App::class)
    fun `the rate prompt shows on the third closed treasure dialog, Later keeps it, Rate opens the store and ends it`() {
        val h = launch()
        try {
            // The first two closes show nothing; the third shows the prompt.
            repeat(2) { closeTreasureDialog(h) }
            assertNull(shownPrompt())
            closeTreasureDialog(h)
            var alert = shownPrompt() as AlertDialog
            assertEquals("Enjoying the dig?", alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            assertEquals("Tell us what you think of the game.", alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertEquals("Rate", alert.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            // The negative button is Later.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            h.waitFor("the prompt to close") { !alert.isShowing }
            assertEquals(1, impressions("rate_after_treasure").size)

            // a new session (a fresh selector): the 10th event shows it again, since Later was tapped
            KoinContextHandler.get().get<GandalfManager>().initGandalf()
            repeat(7) { closeTreasureDialog(h) }
            alert = shownPrompt() as AlertDialog
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            h.waitFor("the store page") { shadowOf(h.activity).peekNextStartedActivity() != null }
            val store = shadowOf(h.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            // The store intent carries the game's own package in the market URI.
            assertEquals("market://details?id=com.digger.pixel3d.game", store.dataString)
            assertTrue(KoinContextHandler.get().get<GeneralPrefs>().rateClicked.get())
            h.waitFor("the click") { impressions("rate_after_treasure", "Click").size == 1 }
            // The click is reported with the event count that triggered it.
            assertEquals(10, impressions("rate_after_treasure").last().get("eventNumber").asInt)

            // after Rate, the 20th event (due in a new session) shows nothing
            KoinContextHandler.get().get<GandalfManager>().initGandalf()
            // 10 plus 10 makes the 20th event. After Rate it shows no prompt, starts no activity
            // and adds no impression.
            repeat(10) { closeTreasureDialog(h) }
            assertNull(shownPrompt())
            assertNull(shadowOf(h.activity).nextStartedActivity)
            assertEquals(2, impressions("rate_after_treasure").size)
        } finally {
            // Closed in finally, so the harness is torn down even when an assert fails.
            h.close()
        }
    }

    @Test
    @Config(application = App::class)
    fun `leaving the sharing page shows the cross-promo image of the server, a tap opens the promoted app's store page`() {
        val h = launch()
        try {
            h.router.openSharing(h.treasureList().first { it.stone == 0 })
            // Waits until the page is resumed and no transition runs before tapping close.
            h.waitFor("the sharing page") { h.page<SharingFragment>()?.isResumed == true && !h.transitionRuns() }
            h.page<SharingFragment>()!!.requireView().findViewById<View>(R.id.closeBtn).performClick()
            h.waitFor("the cross-promo image") { shownPrompt()?.findViewById<ImageView>(R.id.imageView)?.drawable != null }
            val dialog = shownPrompt()!!
            val image = dialog.findViewById<ImageView>(R.id.imageView)
            // The path is relative to the working directory, and only the image sizes are
            // compared.
            val creative = ImageIO.read(File("stubs/host/campaignserver/creatives/cross_promo_portrait.png"))
            val shown = (image.drawable as BitmapDrawable).bitmap
            assertEquals(creative.width to creative.height, shown.width to shown.height)

            image.performClick()
            // Checked right after the tap, so the click must dismiss the dialog at once.
            assertFalse(dialog.isShowing)
            val store = shadowOf(h.activity).nextStartedActivity
            assertEquals("market://details?id=com.example.puzzle", store.dataString)
            h.waitFor("the impression and the click") { impressions("promo_puzzle").size == 1 && impressions("promo_puzzle", "Click").size == 1 }
            val click = AppsFlyerLib.received.last()
            assertTrue(click, click.startsWith("crossPromotion com.example.puzzle promo_puzzle popup from Diggerville"))
            // af_sub1 must carry the user id stored in GeneralPrefs.
            assertTrue(click, click.contains("af_sub1=" + KoinContextHandler.get().get<GeneralPrefs>().userId.get()))
            h.galleryShown()
        } finally {
            h.close()
        }
    }

    @Test
    @Config(application = App::class)
    fun `an event handed to onEvent gets its campaign`() {
        val h = launch()
        try {
            // Sends the event straight to the handler in the activity scope; the premium page
            // opening shows that its campaign ran.
            KoinContextHandler.get().getScope("activity scope").get<CampaignHandler>().onEvent(GameEvent.PremiumStoneTap)
            h.waitFor("the premium page") { h.page<PremiumFragment>() != null }
        } finally {
            h.close()
        }
    }
}
