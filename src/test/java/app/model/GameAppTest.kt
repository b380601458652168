/*
 * Drives GameApp through the test activity from the first drawn frame to unloading a screen,
 * checking each step on the main looper. LoadingScreen counts its lifecycle calls and touches, and
 * hides itself on its third render. The test advances frames with frames(n), and each assertion
 * depends on how many frames have run before it.
 */
package app.model

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.screen.BaseScreen
import com.badlogic.gdx.InputAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** GameApp driven by libGDX's Android backend through an activity built like MainActivity. */
@RunWith(RobolectricTestRunner::class)
class GameAppTest {

    /** Loaded (hidden) after its third frame. */
    class LoadingScreen : BaseScreen(null) {
        var created = 0
        var frames = 0
        var touches = 0
        var pauses = 0
        var resumes = 0
        override val scopeName = "test scope"
        override val inputProcessor = object : InputAdapter() {
            // Only touchDown is counted, so one DOWN and UP pair adds one touch.
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int) = true.also { touches++ }
        }

        override fun onCreated() {
            created++
        }

        override fun pause() {
            super.pause()
            pauses++
        }

        override fun resume() {
            super.resume()
            resumes++
        }

        override fun render(delta: Float) {
            super.render(delta)
            // Pre-increment hides the screen on the third render call, but later frames still
            // count, which the resume check relies on.
            if (++frames == 3) isVisible = false
        }
    }

    @Before
    fun startKoin() {
        // Declares an empty Koin scope under the same name as LoadingScreen.scopeName.
        startGameKoin { scope(named("test scope")) {} }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun `first frame, screen load, input, completion, splash release, pause, resume and unload`() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        val activity = controller.get()
        val game = activity.game
        // setup() alone has already drawn the first frame.
        assertTrue("first drawn frame", game.drawnSubject.value!!)
        assertEquals("GameApp holds the splash", View.VISIBLE, activity.splash.visibility)

        val screen = LoadingScreen()
        game.loadScreen(screen)
        game.loadScreen(screen)
        // Loading does not create the screen at once, and the duplicate load is checked once a
        // frame has run.
        assertEquals(0, screen.created)
        frames(1)
        assertEquals("created once", 1, screen.created)
        assertSame(screen, game.screen)

        // Touch coordinates are in window space, so they are offset by the game view's location.
        val origin = IntArray(2).also { activity.gameView.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, origin[0] + 10f, origin[1] + 20f, 0))
        }
        // The screen is loaded but still visible, so the game is not yet complete.
        assertEquals(false, game.completedSubject.value)
        frames(1)
        assertEquals("the touch reached the screen's root layer", 1, screen.touches)

        // This brings the count to seven frames, past the third, so the screen is hidden.
        frames(5)
        assertTrue(game.completedSubject.value!!)
        // Uses real time with a 5 s cap, idling the main looper between sleeps so that posted
        // callbacks run.
        val deadline = System.currentTimeMillis() + 5000
        while (activity.splash.visibility != View.GONE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("the splash is released after its minimum display", View.GONE, activity.splash.visibility)

        controller.pause()
        val pausedAt = screen.frames
        frames(3)
        // Three looper steps while paused add no frames.
        assertEquals(listOf(1, pausedAt), listOf(screen.pauses, screen.frames))
        controller.resume()
        frames(1)
        assertEquals(1, screen.resumes)
        assertTrue("frames go on after resume", screen.frames > pausedAt)

        game.unloadScreen(screen)
        frames(1)
        // Unloading takes effect on the next frame.
        assertTrue(screen.isDisposed)

        activity.finish()
        controller.pause().stop().destroy()
    }
}
