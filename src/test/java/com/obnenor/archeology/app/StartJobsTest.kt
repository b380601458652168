/*
 * Launches the real App and MainActivity under HostRunner and follows the start-up paths: the
 * consent page or the gallery, the Router's transition into an excavation and back, a deeplink
 * intent and a shake. The getters read the current activity and the fragment in nativeContainer
 * each time they are used. Most checks wait with until, because pages only settle after the game
 * draws and transitions end. stop ends Koin after each test, so the next App starts a new graph.
 */
package com.obnenor.archeology.app

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import app.debug.DebugFragment
import app.excavation.ExcavationArgs
import app.excavation.ExcavationFragment
import app.gallery.view.GalleryFragment
import app.gdpr.GdprFragment
import app.modules.common.consent.ConsentManager
import app.screens.AppHarness.Companion.waitFor as until
import app.side.switchmaps.Treasure
import app.tools.ToolPrefs
import app.tools.ToolType
import app.treasure.TreasureRepository
import com.digger.pixel3d.game.R
import com.obnenor.core.gdpr.ui.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import stubs.HostRunner
import java.time.Duration

/** The start: the manifest's App and MainActivity, as a launcher tap starts them. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class StartJobsTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Set by launch, which every test calls first; reading activity before that throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * The fragment filling nativeContainer at the moment of reading, or null if there is none.
     */
    private val page: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.nativeContainer)

    @After
    fun stop() = stopKoin()

    private fun launch(consent: Boolean) {
        // Without the grant, the app opens the GDPR page instead of the gallery.
        if (consent) app.get<ConsentManager>().grant()
        // a player who has seen the pickaxe tutorial: the excavation opens without the tool dialog
        app.get<ToolPrefs>().dialogShown(ToolType.Pickaxe).set(true)
        // setup drives the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun galleryShown() = until("the gallery shows") {
        // The gallery counts as shown only when its fragment is in place, the game's completed
        // subject holds true and no transition covers the screen.
        page is GalleryFragment && activity.getGdxGame().completedSubject.value == true && !transitionRuns()
    }

    private fun transitionRuns() = activity.findViewById<View>(R.id.transition).visibility == View.VISIBLE

    /**
     * Picks the first seeded treasure that is not cleared, and throws if every treasure is
     * cleared.
     */
    private fun treasure(): Treasure = app.get<TreasureRepository>().getAllTreasures().blockingFirst().first { !it.isCleared }

    private fun excavationOf(treasure: Treasure) = until("the excavation of ${treasure.id} shows") {
        (page as? ExcavationFragment)?.arguments?.let { ExcavationArgs.fromBundle(it).treasureId } == treasure.id
    }

    @Test
    fun `with consent the app starts and the gallery opens after the first drawn frame`() {
        launch(consent = true)
        until("the first frame is drawn") { activity.getGdxGame().drawnSubject.value == true }
        galleryShown()
        until("the splash hides") { activity.findViewById<View>(R.id.splash).visibility == View.GONE }
        // No back stack entries remain: the gallery replaced the pages before it.
        assertEquals("the gallery replaced the stack", 0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun `without consent the GDPR page opens, more shows the policy, accept grants it and leads back to the gallery`() {
        launch(consent = false)
        until("the GDPR page opens") { page is GdprFragment }
        // Back on the consent page must neither close the activity nor leave the page.
        activity.onBackPressed()
        looper.idle()
        assertTrue("system back does not leave the consent page", page is GdprFragment && !activity.isFinishing)

        activity.findViewById<View>(R.id.btnMore).performClick()
        // Robolectric records the started intent instead of launching WebViewActivity.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.startsWith("https://"))

        activity.findViewById<View>(R.id.btnAccept).performClick()
        // Accept stores the consent at once, before the gallery has finished opening.
        assertTrue(app.get<ConsentManager>().isGranted())
        galleryShown()
    }

    @Test
    fun `the router opens a treasure's excavation through the transition and back returns to the gallery`() {
        launch(consent = true)
        galleryShown()
        val treasure = treasure()
        app.get<Router>().openExcavation(treasure)
        excavationOf(treasure)
        val args = page!!.requireArguments()
        assertEquals("Page round trip", Page.Excavation, Page.fromBundle(args))
        // The arguments carry the stone material as its enum ordinal.
        assertEquals(treasure.stoneMaterial.ordinal, ExcavationArgs.fromBundle(args).stoneMaterial)
        assertEquals(Page.Excavation, app.get<Router>().currentScreen)
        until("the transition ends") { !transitionRuns() }

        activity.onBackPressed()
        galleryShown()
        assertEquals(Page.Gallery, app.get<Router>().currentScreen)
        // After going back, the Router remembers the excavation as the previous screen.
        assertEquals(Page.Excavation, app.get<Router>().previousScreen)
    }

    @Test
    fun `back pressed while a transition runs is swallowed and the page still opens`() {
        launch(consent = true)
        galleryShown()
        val treasure = treasure()
        app.get<Router>().openExcavation(treasure)
        // 100 ms into the fill, the transition view is visible.
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(transitionRuns())
        activity.onBackPressed()
        assertFalse("back mid-fill does not close the app", activity.isFinishing)
        until("the fill reaches its midpoint") { page is ExcavationFragment }
        // This press lands after the page has switched but while the transition still covers it;
        // it is ignored too, so the excavation stays.
        activity.onBackPressed()
        excavationOf(treasure)
        until("the transition ends") { !transitionRuns() }
        assertEquals(Page.Excavation, app.get<Router>().currentScreen)

        // Once the transition has ended, back returns to the gallery.
        activity.onBackPressed()
        galleryShown()
    }

    @Test
    fun `a notification's deeplink opens its treasure's excavation`() {
        launch(consent = true)
        galleryShown()
        val treasure = treasure()
        // Deeplink 2 with a treasure id, delivered as a new intent to the activity that is already
        // running.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("deeplink", 2).putExtra("treasureId", treasure.id))
        excavationOf(treasure)
        // The extra is removed once handled, so reading the same intent again does not reopen the
        // page.
        assertFalse("the deeplink is handled once", activity.intent.hasExtra("deeplink"))
    }

    @Test
    fun `outside test mode a shake does not open the debug panel`() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is added before launch, so it is already present when the activity
        // starts.
        shadowOf(sensors).addSensor(accelerometer)
        launch(consent = true)
        galleryShown()
        // Twelve readings of 25 on each axis, 50 ms apart, since sensor timestamps are in
        // nanoseconds.
        repeat(12) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(25f, 25f, 25f)).setTimestamp(it * 50_000_000L).build())
        }
        looper.idle()
        assertFalse(DebugFragment.isShowing(activity.supportFragmentManager))
    }
}
