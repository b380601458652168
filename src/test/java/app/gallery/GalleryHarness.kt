/*
 * Boots a Robolectric activity that hosts the libGDX GameApp view, with its own Koin modules and a
 * Realm database seeded with default content. The given treasures that are flagged cleared are
 * stored as cleared, then a GalleryScreen with those treasures is loaded. Frames are spun until
 * the screen reports not visible, which the check treats as its assets having loaded. Rx
 * computation work waits on a TestScheduler that later advances in quarter steps, one frame each,
 * while io work runs inline. close must run after each harness to tear down the activity, Koin and
 * the Rx hooks.
 */
package app.gallery

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.content.ContentCatalog
import app.content.ContentUpdater
import app.realm.initialize
import app.realm.rx.RealmRepository
import app.treasure.SavingStatus
import io.realm.Realm
import app.gallery.camera.CameraController
import app.gallery.scene.ModelAssetLoader
import app.model.FpsCounter
import app.model.FrameDeltaHolder
import app.model.GameApp
import app.scene.lighting.LightingScene
import app.side.switchmaps.Treasure
import app.treasure.TreasureRepository
import app.util.ScreenMetrics
import app.vibration.VibrationManager
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.FragmentActivityApplication
import com.badlogic.gdx.math.Vector3
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.Router
import com.obnenor.archeology.app.SplashController
import com.studio.game.gallery.gdx.GalleryScreen
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.koin.android.ext.android.get
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.TimeUnit

/** A MainActivity-like host running GameApp, and a gallery screen loaded into it. */
class GalleryHarness(val treasures: List<Treasure>, filter: Boolean = true) {

    /**
     * A hidden ImageView with R.id.splash sits in the container before SplashController attaches,
     * and the GameApp view is added at index 0 so it lies beneath that image.
     */
    class Host : FragmentActivityApplication() {
        lateinit var game: GameApp
        lateinit var gameView: View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val container = FrameLayout(this)
            container.addView(ImageView(this).apply { id = R.id.splash; visibility = View.GONE })
            setContentView(container)
            get<SplashController>().attachActivity(this)
            game = GameApp()
            // Audio is disabled because the test runs without sound output.
            gameView = initializeForView(game, AndroidApplicationConfiguration().apply { disableAudio = true })
            container.addView(gameView, 0)
        }
    }

    /** runDelayed's clock; advance it to fire the screen's delayed tasks. */
    val clock = TestScheduler()
    val controller: ActivityController<Host>
    val host: Host
    val screen: GalleryScreen
    val camera: CameraController get() = screen.inputProcessor

    init {
        // Computation work runs only when clock is advanced, while io work runs on the calling
        // thread, so repository calls finish before they return.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        startKoin {
            modules(module {
                single<Context> { RuntimeEnvironment.getApplication() }
                single { FpsCounter() }
                single { FrameDeltaHolder() }
                single { SplashController() }
                single { Router() }
                single { ScreenMetrics(get()) }
                single { VibrationManager(get()) }
                single { TreasureRepository(RealmRepository(), SavingStatus()) }
                // Scoped definitions are shared within one instance of the scope with this name,
                // not app-wide like the singles above.
                scope(named("gallery scope")) {
                    scoped { LightingScene(get()) }
                    scoped { CameraController(get(), get()) }
                    scoped { ModelAssetLoader(get()) }
                }
            })
        }
        // Realm is initialized before the default content is seeded, and seeding runs inside a
        // single transaction.
        initialize(RuntimeEnvironment.getApplication())
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { ContentUpdater().seedDefaults(it) } }
        val repository = org.koin.core.context.KoinContextHandler.get().get<TreasureRepository>()
        // Clearing goes through the repository so the stored state matches the isCleared flags;
        // blockingAwait finishes each call before the activity starts.
        treasures.filter { it.isCleared }.forEach { repository.clearTreasure(it.id).blockingAwait() }
        // setup() takes the activity through create, start and resume, which runs Host.onCreate
        // and attaches GameApp.
        controller = Robolectric.buildActivity(Host::class.java).setup()
        host = controller.get()
        screen = GalleryScreen(null, filter)
        screen.setItems(treasures)
        host.game.loadScreen(screen)
        // The 20 s deadline is real time; each pass sleeps 10 ms so background asset loading can
        // progress, then runs one frame.
        val deadline = System.currentTimeMillis() + 20000
        while (screen.isVisible && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            frames(1)
        }
        check(!screen.isVisible) { "gallery assets did not load" }
        // Two more frames let the first rendered frames after loading settle.
        frames(2)
    }

    /**
     * Each frame is 16 ms of main-looper time, so frames(60) runs every task due within 960 ms.
     */
    fun frames(n: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n))

    /** Runs the screen's delayed tasks due within [ms], each on a frame. */
    fun later(ms: Long) {
        // later(2000) advances the clock 500 ms four times with a frame after each, so a task
        // released in one step can schedule follow-ups before the next step; integer division
        // means ms under 4 advances nothing.
        repeat(4) {
            clock.advanceTimeBy(ms / 4, TimeUnit.MILLISECONDS)
            frames(1)
        }
    }

    /** Scrolls to [world]'s height, then taps where it shows on screen. */
    fun tap(world: Vector3) {
        // The offset is measured from the current target, so the camera heads to world.y; the move
        // runs on the screen's next update.
        screen.runOnUpdate { camera.moveCamera(world.y - camera.target.y) }
        frames(2)
        // project works in place, hence the copy, and yields window coordinates with y counted up
        // from the bottom.
        val p = screen.envController.camera.project(Vector3(world))
        val origin = IntArray(2).also { host.gameView.getLocationInWindow(it) }
        val x = origin[0] + p.x
        // The y is flipped to Android's top-down axis: the view's top in the window, plus its
        // height, minus the projected height.
        val y = origin[1] + host.gameView.height - p.y
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same timestamp and point make a single tap.
            host.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        frames(2)
    }

    fun close() {
        host.finish()
        // The lifecycle is driven to destroy before Koin stops, so the activity's teardown can
        // still resolve its dependencies.
        controller.pause().stop().destroy()
        stopKoin()
        // The Rx hooks are reset so later tests get real schedulers.
        RxJavaPlugins.reset()
    }

    companion object {
        /** The content catalogue with the treasures on [cleared] stones dug out. */
        fun catalog(vararg cleared: Int) = ContentCatalog.getCatalog().map { it.copy(isCleared = it.stone in cleared) }
    }
}
