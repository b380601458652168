/*
 * Drives GalleryScreen through GalleryHarness. The tests check which stones the island shows,
 * where the camera goes after a win, and what taps on stones, premium stones and won models emit.
 * Events are gathered by observing the screen's event streams with the host as owner. Private
 * fields are read by reflection to see whether a group's model has been built. Each test builds
 * its own harness, which close tears down.
 */
package app.gallery

import app.excavation.ExcavationState
import app.gallery.preview.BitmapHolder
import app.gallery.preview.ModelGalleryScreen
import app.gallery.scene.TreasureData
import app.gdx.util.findModelInfluencer
import app.gdx.util.getParticleEffect
import app.gdx.util.getStringResource
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.math.Vector3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The gallery jobs J11 (the island) and J12 (taps), through GalleryScreen as GameApp runs it. */
@RunWith(RobolectricTestRunner::class)
class GalleryJobsTest {
    private var harness: GalleryHarness? = null

    @After
    fun close() {
        // If the harness constructor threw, harness is still null, but Koin may already have been
        // started in its init, so it is stopped directly.
        harness?.close() ?: stopKoin()
    }

    private fun load(treasures: List<Treasure>, filter: Boolean = true) = GalleryHarness(treasures, filter).also { harness = it }

    /**
     * Item changes count as opened excavations, camera-change events as lock responses, touch
     * events as premium prompts, and item selections as shown treasures.
     */
    private fun GalleryHarness.record() = Events().also { e ->
        screen.itemChangedEvents.observe(host) { e.opened += it }
        screen.cameraChangedEvents.observe(host) { e.locks++ }
        screen.touchEvents.observe(host) { e.premium++ }
        screen.itemSelectedEvents.observe(host) { e.shown += it }
    }

    class Events {
        val opened = mutableListOf<Treasure>()
        var locks = 0
        var premium = 0
        val shown = mutableListOf<BitmapHolder>()
    }

    private fun GalleryHarness.stoneFace(stone: Int): Vector3 {
        val s = screen.itemLayouts.getValue(TreasureData.names[stone])
        // the middle of the half of the stone that faces the camera
        return Vector3(s.faceCenter).lerp(s.bounds.getCenter(Vector3()), 0.5f)
    }

    @Test
    fun `the island loads every uncleared stone, leaves cleared ones out, and returns to a won model`() {
        val g = load(GalleryHarness.catalog(0, 4))
        // With stones 0 and 4 cleared, layouts exist for every other name and for neither of those
        // two.
        assertEquals(TreasureData.names.filterIndexed { i, _ -> i != 0 && i != 4 }.toSet(), g.screen.itemLayouts.keys)
        // Stone 0 is cleared, so stone 1 is the lowest uncleared stone.
        assertEquals("the next free stone", 1, g.screen.selectedIndex)

        // back from digging out stone 1: the camera moves to the new model's gallery spot
        val won = g.treasures.first { it.stone == 1 }
        g.screen.dispatchInput(ExcavationState(won.id, true, false))
        // The two clock advances release the delayed steps after the win, and the 70 frames let
        // the camera fly finish.
        g.later(900)
        g.later(2000)
        g.frames(70)
        // The target is compared with the clamped height of the won model's gallery spot, within
        // one unit.
        assertEquals(g.camera.clampY(TreasureData.positions[won.galleryPosition].y), g.camera.target.y, 1f)

        // a second win of the group while the first one's treasure waits to show drops that model
        repeat(1000) { if (!g.modelLoaded(won.groupId)) { Thread.sleep(10); g.frames(1) } }
        assertTrue(g.modelLoaded(won.groupId))
        val e = g.record()
        // A different treasure of the same group is dispatched as won; 1300 ms later no selection
        // has been emitted.
        g.screen.dispatchInput(ExcavationState(g.treasures.first { it.groupId == won.groupId && it != won }.id, true, false))
        g.later(1300)
        assertTrue(e.shown.isEmpty())
    }

    /** Whether ModelGalleryScreen's model of [group] is built. */
    private fun GalleryHarness.modelLoaded(group: String): Boolean {
        // Reads the screen's private layers, then the model layer's holders map by group; a
        // missing holder counts as not loaded.
        val layers = screen.javaClass.getDeclaredField("layers").apply { isAccessible = true }.get(screen) as List<*>
        val models = layers.first { it is ModelGalleryScreen }!!
        val holder = (models.javaClass.getDeclaredField("holders").apply { isAccessible = true }.get(models) as Map<*, *>)[group]
        return holder != null && holder.javaClass.getMethod("isLoaded").apply { isAccessible = true }.invoke(holder) == true
    }

    @Test
    fun `taps - the next free stone opens its excavation, an out-of-order stone shows the lock, a won model its treasure, the tap effect goes with the screen`() {
        val g = load(GalleryHarness.catalog(0))
        val e = g.record()

        // Stone 3 is not the next free stone, so the tap only triggers the lock response.
        g.tap(g.stoneFace(3))
        assertEquals(1, e.locks)
        assertTrue(e.opened.isEmpty())

        g.tap(g.stoneFace(1))
        assertTrue("the excavation opens only after the fly and the focus", e.opened.isEmpty())
        // The excavation opens after both the fly and the focus delays have elapsed, hence the two
        // advances and a frame.
        g.later(2000)
        g.later(1400)
        g.frames(1)
        assertEquals(listOf("stone_knight_2"), e.opened.map { it.id })
        // The selected location is the id of stone 1's layout.
        assertEquals(g.screen.itemLayouts.getValue(TreasureData.names[1]).id, g.screen.selectedLocation)

        val model = g.treasures.first { it.stone == 0 }
        // The tap aims half a unit above the model's gallery position.
        g.tap(Vector3(TreasureData.positions[model.galleryPosition]).add(0f, 0.5f, 0f))
        assertEquals(listOf(model), e.shown.map { it.source })
        val shown = e.shown.single()
        assertTrue("a group of one is complete", shown.loaded)
        // The preview bitmap is 64 pixels wide.
        assertEquals(64, shown.bitmap.width)
        assertEquals("Skull coin", g.host.getStringResource(model.titleKey))
        assertTrue(g.host.getStringResource(model.storyKey).isNotBlank())

        // the tap effect's own box model goes with the screen
        val box = g.screen.assets.getParticleEffect("gallery/tap/stone_tap.pfx").findModelInfluencer()!!.models[0].meshes[0]
        // The screen is detached as current before it is unloaded.
        g.host.game.loadScreen(null)
        g.host.game.unloadScreen(g.screen)
        g.frames(1)
        // libGDX's static Mesh.meshes registry holds managed meshes per application; once the
        // screen is unloaded, the box appears in none of them.
        val meshes = Mesh::class.java.getDeclaredField("meshes").apply { isAccessible = true }.get(null) as Map<*, *>
        assertFalse(meshes.values.any { box in (it as Iterable<*>) })
    }

    @Test
    fun `a premium stone tap sends the premium event only for non-premium users`() {
        // With filtering off, no stone is filtered out; no treasures are cleared, so
        // premium-locked stones are in view.
        val g = load(GalleryHarness.catalog(), filter = false)
        val e = g.record()
        val premium = g.treasures.first { it.lockStatus == LockStatus.Locked }

        g.tap(g.stoneFace(premium.stone))
        assertEquals(1, e.premium)
        assertTrue(e.opened.isEmpty())

        // After unlocking, the same tap flies to the stone and opens its excavation, and the
        // premium count stays at 1.
        g.screen.setUnlocked(true)
        g.frames(1)
        g.tap(g.stoneFace(premium.stone))
        g.later(4000)
        g.later(1400)
        assertEquals(1, e.premium)
        assertEquals(listOf(premium.id), e.opened.map { it.id })
    }
}
