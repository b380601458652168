/*
 * Checks the defaults and persistence of the preference wrappers by building fresh instances on
 * the same Application and reading back what an earlier instance wrote.
 */
package app.prefs

import android.app.Application
import app.counter.HitCounter
import app.debug.DebugPrefs
import app.tools.ToolPrefs
import app.tools.ToolType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun `the user id is made once and kept`() {
        val id = GeneralPrefs(app).userId.get()
        assertTrue(id.isNotEmpty())
        // A second GeneralPrefs returns the same id, so the first read stored it.
        assertEquals(id, GeneralPrefs(app).userId.get())
    }

    @Test
    fun `tool prefs start with the pickaxe alone unlocked and full tools, and hits count until saved`() {
        val tools = ToolPrefs(app)
        assertTrue(tools.isToolUnlocked(ToolType.Pickaxe).get())
        assertFalse(tools.isToolUnlocked(ToolType.Hammer).get())
        // A repair progress of 1f means the tool is at full repair.
        assertEquals(1f, tools.repairProgress(ToolType.Jackhammer).get(), 0f)
        assertEquals(ToolType.Pickaxe.id, tools.lastTool().get())

        val counter = HitCounter(tools)
        counter.increment()
        counter.increment()
        // Increments stay in memory: a new counter over fresh prefs still reads 0 until save().
        assertEquals(0, HitCounter(ToolPrefs(app)).value)
        counter.save()
        // After save(), both increments are stored: 0 + 2 = 2.
        assertEquals(2, HitCounter(ToolPrefs(app)).value)
    }

    @Test
    fun `debug switches are off until set`() {
        val debug = DebugPrefs(app)
        assertFalse(debug.ifpPref.get())
        debug.superHammerPref.set(true)
        // A fresh instance sees the set value, so it was persisted.
        assertTrue(DebugPrefs(app).superHammerPref.get())
    }
}
