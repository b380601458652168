/*
 * Checks that ForegroundTracker delays its background (false) emission by the configured stop
 * delay and drops it if an activity resumes within that delay.
 */
package app.modules.common.foreground

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForegroundTrackerTest {

    @Test
    fun `the tracker emits false only after its stop delay, and a quick return cancels it`() {
        // Sets a 2000 ms stop delay.
        ForegroundTracker.init(RuntimeEnvironment.getApplication(), 2000L)
        val states = ForegroundTracker.stateObservable.test()
        val looper = shadowOf(Looper.getMainLooper())

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf(true), states.values())

        activity.pause().stop()
        looper.idleFor(Duration.ofMillis(1500))
        activity.restart().resume()
        looper.idleFor(Duration.ofMillis(1000))
        assertEquals(listOf(true), states.values())

        activity.pause().stop()
        looper.idleFor(Duration.ofMillis(1999))
        assertEquals(listOf(true), states.values())
        // 1999 + 1 ms reaches exactly 2000, so false is emitted.
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf(true, false), states.values())

        activity.restart().resume()
        // A resume emits true at once, with no delay.
        assertEquals(listOf(true, false, true), states.values())
    }
}
