/*
 * Checks that a new RemoteConfigManager emits a single true on updateSubject once the main looper
 * has run, and that each tool setting reads its default value.
 */
package app.config

import android.os.Looper
import app.modules.common.foreground.ForegroundTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    @Test
    fun `the declared defaults are served and the fetch reaches the update stream`() {
        val manager = RemoteConfigManager(ForegroundTracker)
        // The observer subscribes before the looper is drained, so an emission made while idling
        // is captured.
        val updates = manager.updateSubject.test()
        // Running the queued main-thread work is what lets the update reach the subscriber.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), updates.values())

        assertEquals(50, manager.hitsToUnlockJackhammer)
        assertEquals(150, manager.hitsToUnlockHammer)
        assertEquals(30, manager.jackhammerDurability)
        assertEquals(10, manager.hammerDurability)
        assertEquals(300, manager.jackhammerRepairTime)
        assertEquals(600, manager.hammerRepairTime)
        // radius values are doubled and truncated into a box diameter
        assertEquals(3, manager.jackhammerRadius)
        assertEquals(5, manager.hammerRadius)
        assertTrue(manager.orderedExcavation)
    }
}
