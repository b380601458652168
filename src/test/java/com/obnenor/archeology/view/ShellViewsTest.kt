/*
 * Drives the splash and transition overlays of activity_main under Robolectric, the way an
 * activity would. The transition test sizes ScreenTransitionView to fixed dimensions and starts a
 * fill. It then steps the main looper in 17 ms frames, checking that cells only appear, and after
 * a release that they only disappear. Reflection reads the private per-cell delays. The splash
 * test swaps RxJava's computation scheduler for a TestScheduler, so SplashController's hide delays
 * move only when the test advances virtual time; the test then idles the looper so any posted work
 * runs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obnenor.archeology.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.terrain.Biome
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.SplashController
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** activity_main's splash and transition overlay, driven as MainActivity drives them. */
@RunWith(RobolectricTestRunner::class)
class ShellViewsTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity
     * showing the real layout.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()!!.apply {
        setContentView(R.layout.activity_main)
    }
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Removes the scheduler handler that the splash test installs, so later tests get the normal
     * schedulers back.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    /**
     * Reads a field by name whatever its visibility; the call throws if the field is renamed.
     */
    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)
    private fun delays(view: View) = (field(view, "cells") as List<*>).map { field(it!!, "delay") as Long }

    /**
     * Counts only fully opaque children, so a cell that is still fading is not counted.
     */
    private fun ViewGroup.shown() = (0 until childCount).count { getChildAt(it).alpha == 1f }

    @Test
    fun `the grid fills cell by cell in its biome colours, blocks taps, and releases in reverse`() {
        val view = host.findViewById<ScreenTransitionView>(R.id.transition)
        // At 1080x1920 the test expects a grid of 5 columns by 8 rows, which is 40 cells.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        var filled = 0
        view.startFill(Biome.Water) { filled++ }
        assertEquals("5 columns x 8 rows", 40, view.childCount)
        val colours = (0 until 40).groupingBy { view.getChildAt(it).background.let { d -> (d as android.graphics.drawable.ColorDrawable).color } }.eachCount()
        // The 40 cells are spread over three colours: 14 + 13 + 13 = 40.
        assertEquals("three colours split 14/13/13", listOf(13, 13, 14), colours.values.sorted())
        assertTrue("taps stop at the overlay", view.isClickable && view.visibility == View.VISIBLE)

        // The delays are sorted, so only the set of values is checked, not which cell gets which
        // delay.
        assertEquals("the 40 delays are 10, 20 .. 400 ms, one per cell", (1..40L).map { it * 10 }, delays(view).sorted())
        var last = 0
        while (view.state.name == "Filling") {
            // 17 ms is about one frame at 60 fps; the loop ends as soon as the state leaves
            // Filling.
            looper.idleFor(Duration.ofMillis(17))
            assertTrue("cells only appear while filling", view.shown() >= last)
            last = view.shown()
        }
        // Runs any work still posted, so the end callback has fired before the counts are checked.
        looper.idle()
        assertEquals(40, view.shown())
        assertEquals("Middle", view.state.name)
        assertEquals("the middle is reported once", 1, filled)

        var released = 0
        view.startRelease { released++ }
        last = 40
        while (view.state.name == "Releasing") {
            looper.idleFor(Duration.ofMillis(17))
            assertTrue("cells only vanish while releasing", view.shown() <= last)
            last = view.shown()
        }
        looper.idle()
        assertEquals(listOf(1, 0), listOf(released, view.childCount))
        assertTrue(view.state.name == "Idle" && !view.isClickable && view.visibility == View.GONE)

        // a wide view (2 rows) and a back transition without a biome still build the grid
        val wide = ScreenTransitionView(host)
        // With width and height swapped, the test expects 10 cells.
        wide.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        wide.startFill(null) {}
        assertEquals(10, wide.childCount)
    }

    @Test
    fun `the splash hides only when every shown value is hidden, and a new show cancels a pending hide`() {
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        val splash = host.findViewById<ImageView>(R.id.splash)
        val controller = SplashController().apply { attachActivity(host) }
        // Time advances first and the looper idles second, so hides that are posted to the main
        // thread take effect.
        fun after(ms: Long) { time.advanceTimeBy(ms, TimeUnit.MILLISECONDS); looper.idle() }

        controller.onSplashProgress(2)
        controller.onSplashProgress(0)
        // Value 0 was shown after 2, so hiding 2 alone leaves the splash visible.
        controller.scheduleHide(2)
        after(5000)
        assertEquals("0 still holds it", View.VISIBLE, splash.visibility)
        controller.scheduleHide(0)
        // Shown again inside the pending hide delay of 0.
        controller.onSplashProgress(1)
        after(2000)
        assertEquals("a new show cancels the pending hide", View.VISIBLE, splash.visibility)
        controller.scheduleHide(1)
        after(1000)
        assertEquals(View.GONE, splash.visibility)
        // Hiding also clears the image.
        assertEquals(null, splash.drawable)
    }
}
