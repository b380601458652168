/*
 * Starts the whole app as a user would see it and gives the page tests helpers to wait, draw
 * frames and tap into the game view. The constructor grants consent, waits for the treasure list
 * to load, clears the requested stones and then builds MainActivity. It returns only once the
 * gallery shows. waitFor runs 16 ms looper steps while loaders work on other threads, and tap and
 * dig turn world points into touch events. close() must run after each test.
 */
package app.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.excavation.ExcavationFragment
import app.excavation.scene.ExcavationScreen
import app.excavation.scene.LitScene
import app.gallery.view.GalleryFragment
import app.model.frames as drawFrames
import app.model.voxel.Dimensions
import app.modules.common.consent.ConsentManager
import app.side.switchmaps.Point3
import app.side.switchmaps.Treasure
import app.side.view.switchmaps.Voxel.Factory.computeCenter
import app.treasure.TreasureRepository
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.Vector3
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.MainActivity
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.openExcavation
import org.koin.android.ext.android.get
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The app as it starts: App with its Koin modules and starters, MainActivity, GameApp on the GL stand-ins. */
class AppHarness(clearedStones: List<Int> = emptyList()) {
    val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val router: Router get() = activity.get()
    /**
     * Resolved from the global Koin context, because the activity does not exist yet.
     */
    val treasures: TreasureRepository = KoinContextHandler.get().get()

    init {
        ConsentManager(app).grant()
        waitFor("the content") { treasureList().isNotEmpty() }
        // Each stone is cleared before the activity starts, so the gallery opens with those
        // treasures already won.
        for (stone in clearedStones) treasures.clearTreasure(treasureList().first { it.stone == stone }.id).blockingAwait()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        galleryShown()
    }

    fun galleryShown() = waitFor("the gallery") {
        // The gallery counts as shown only when its fragment is resumed, the game reports
        // completion and no transition overlay is visible.
        page<GalleryFragment>()?.isResumed == true && activity.getGdxGame().completedSubject.value == true && !transitionRuns()
    }

    fun transitionRuns() = activity.findViewById<View>(R.id.transition).visibility == View.VISIBLE

    /**
     * blockingFirst takes the repository's first emission.
     */
    fun treasureList(): List<Treasure> = treasures.getAllTreasures().blockingFirst()

    fun frames(n: Int) = drawFrames(n)

    /**
     * Null whenever the game shows any other screen.
     */
    val excavation: ExcavationScreen? get() = activity.getGdxGame().screen as? ExcavationScreen

    /** Opens [treasure]'s excavation through the router and waits until its screen shows. */
    fun openExcavation(treasure: Treasure) {
        router.openExcavation(treasure)
        waitFor("the excavation") { page<ExcavationFragment>()?.isResumed == true && excavation?.isHidden == true && !transitionRuns() }
    }

    /** A tap on the centre of cell [p] of the current excavation's 6x6x6 site. */
    fun dig(p: Point3) {
        // The cell's centre in the 6x6x6 grid is scaled by the screen's current scale into world
        // units.
        val world = computeCenter(p, Dimensions(6, 6, 6)).scl(excavation!!.scaleSubject.value!!)
        // Taps through the LitScene camera of the "excavation scope" Koin scope.
        tap(KoinContextHandler.get().getScope("excavation scope").get<LitScene>().camera, world)
    }

    fun waitFor(what: String, done: () -> Boolean) = Companion.waitFor(what, done)

    inline fun <reified F : Fragment> page(): F? =
        activity.supportFragmentManager.findFragmentById(R.id.nativeContainer) as? F

    /** A tap at [world] as the game view shows it through [camera]. */
    fun tap(camera: Camera, world: Vector3) {
        val p = camera.project(Vector3(world))
        val view = activity.findViewById<ViewGroup>(R.id.gdxContainer).getChildAt(0)
        val origin = IntArray(2).also { view.getLocationInWindow(it) }
        val x = origin[0] + p.x
        // libGDX projects with y up from the bottom, and Android views count y down, so it is
        // flipped; for example, with height 800 and p.y 100, the tap lands 700 px below the view's
        // top.
        val y = origin[1] + view.height - p.y
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        // Two frames let the game pick up and handle the tap.
        frames(2)
    }

    companion object {
        /** Runs frames (the loaders work on their own threads meanwhile) until [done]. */
        fun waitFor(what: String, done: () -> Boolean) {
            // The 60 s real-time cap fails the test through check's IllegalStateException, naming
            // what timed out.
            val deadline = System.currentTimeMillis() + 60000
            while (!done()) {
                check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                // The real-time sleep gives background loaders time to progress between looper
                // steps.
                Thread.sleep(5)
            }
        }
    }

    fun close() {
        try {
            activity.finish()
            controller.pause().stop().destroy()
        } finally {
            // Koin is stopped even if teardown throws, so the next test can start it again.
            stopKoin()
        }
    }
}
