/*
 * Checks, through the excavation page opened by the app harness, that pickaxe hits count toward
 * the jackhammer unlock. The hit that reaches the remotely configured count unlocks the jackhammer
 * and shows its dialog, while the hammer stays locked. The test seeds the hit counter two below
 * that count and saves a one-cell excavation, so both digs land on the same rock.
 */
package app.excavation

import app.config.RemoteConfigManager
import app.screens.AppHarness
import app.side.switchmaps.Excavation
import app.side.switchmaps.Point3
import app.side.switchmaps.Voxel
import app.terrain.Material2
import app.tools.ToolPrefs
import app.tools.ToolType
import com.obnenor.archeology.app.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.annotation.Config
import stubs.HostRunner

/** Tool unlock by hit count, through the excavation page as the router opens it. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class ToolUnlockTest {
    private val h = AppHarness()
    private val koin = KoinContextHandler.get()

    @After
    fun close() = h.close()

    @Test
    fun `the hit that reaches the jackhammer's count unlocks it with its dialog, the hammer waits for its own`() {
        val prefs = koin.get<ToolPrefs>()
        // The pickaxe's dialog is marked as shown so that any ToolDialog found below is not the
        // pickaxe's own.
        prefs.dialogShown(ToolType.Pickaxe).set(true)
        // With a count of, say, 50, the counter starts at 48: the first dig takes it to 49 and
        // must leave the jackhammer locked, and the second reaches 50.
        prefs.hitCounter().set(koin.get<RemoteConfigManager>().hitsToUnlockJackhammer - 2)
        val cube = h.treasureList().first { it.id == "puzzle_cube" }
        // one rock cell, which takes three pickaxe hits
        val rock = Point3(5, 5, 5)
        // The saved excavation replaces generated dirt, so the 6x6x6 site holds only this rock; it
        // needs three hits, so it survives both digs.
        h.treasures.saveExcavation(Excavation(cube.id, 6, 6, 6, listOf(Voxel(rock, Material2.Ground3)))).blockingAwait()
        h.openExcavation(cube)
        val dialogs = h.page<ExcavationFragment>()!!.childFragmentManager

        h.dig(rock)
        // Two frames give the first hit time to take effect before checking that nothing unlocked.
        h.frames(2)
        assertFalse("one hit short", prefs.isToolUnlocked(ToolType.Jackhammer).get())
        assertNull(dialogs.findFragmentByTag("ToolDialog"))

        h.dig(rock)
        // The dialog is added asynchronously, so the test polls for it instead of asserting at
        // once.
        h.waitFor("the jackhammer's dialog") { dialogs.findFragmentByTag("ToolDialog") != null }
        // The dialog carries its tool as the enum ordinal under the "tool" argument.
        assertEquals(ToolType.Jackhammer.ordinal, dialogs.findFragmentByTag("ToolDialog")!!.requireArguments().getInt("tool"))
        assertEquals(listOf(true, false), listOf(ToolType.Jackhammer, ToolType.Hammer).map { prefs.isToolUnlocked(it).get() })
    }
}
