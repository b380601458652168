/*
 * Checks tool wear against a fixed clock. ToolState.progressAt turns a stored progress fraction
 * and its timestamp into repair progress for a given repair time. ToolSnapshot combines a config,
 * that state and an unlocked flag to decide whether one more hit is possible.
 */
package app.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ToolStateTest {

    /**
     * A fixed base time, so every result depends only on the offsets added to it.
     */
    private val now = 1_000_000_000L

    private fun config(durability: Int, wearable: Boolean = true) =
        ToolConfig(ToolType.Hammer, durability, 5, 60, 150, 3, wearable)

    @Test
    fun `a worn tool recharges over its repair time and a clock set back repairs it`() {
        val worn = ToolState(0.5f, now)
        // Worked example: 15 s of a 60 s repair adds 0.25, so 0.5 becomes 0.75; at 30 s it reaches
        // 1, and later times stay clamped at 1.
        assertEquals(0.75f, worn.progressAt(60, now + 15_000), 1e-6f)
        assertEquals(1f, worn.progressAt(60, now + 30_000), 1e-6f)
        assertEquals(1f, worn.progressAt(60, now + 90_000), 1e-6f)
        // A time before the stored timestamp counts as fully repaired, exactly 1.
        assertEquals(1f, worn.progressAt(60, now - 1), 0f)
        assertEquals(1f, ToolState(0f, 0L).progressAt(60, now), 0f)
    }

    @Test
    fun `a tool breaks when less than one whole hit is left, unless it does not wear`() {
        // With durability 4 one hit costs 0.25 of progress, so 0.25 still allows a hit and 0.2
        // does not.
        assertTrue(ToolSnapshot(ToolType.Hammer, config(4), ToolState(0.25f, now), true).hasHitsLeft(false))
        assertFalse(ToolSnapshot(ToolType.Hammer, config(4), ToolState(0.2f, now), true).hasHitsLeft(false))
        // premium makes tools non-wearable: no wear counted, hits always left
        val premium = ToolSnapshot(ToolType.Hammer, config(4, wearable = false), ToolState(0f, now), true)
        assertTrue(premium.hasHitsLeft(false))
        premium.updateProgress(now + 1000)
        assertEquals(0f, premium.progress, 0f)
        // a locked tool has no hits
        assertFalse(ToolSnapshot(ToolType.Hammer, config(4), ToolState(1f, now), false).hasHitsLeft(false))
        // a snapshot's progress moves with the clock
        val recharging = ToolSnapshot(ToolType.Hammer, config(4), ToolState(0.2f, now), true)
        // Six seconds have to lift 0.2 to at least 0.25; at the 60 s rate of the first test that
        // gives 0.3.
        recharging.updateProgress(now + 6_000)
        assertTrue(recharging.hasHitsLeft(false))
    }
}
