package app.screens

import android.widget.ImageButton
import android.widget.RadioButton
import app.excavation.ExcavationFragment
import app.gallery.scene.TreasureData
import app.side.switchmaps.Excavation
import app.side.switchmaps.Point3
import app.side.switchmaps.Voxel
import app.terrain.Material2
import app.tools.ToolPrefs
import app.tools.ToolStateStore
import app.tools.ToolType
import com.digger.pixel3d.game.R
import com.studio.game.gallery.gdx.GalleryScreen
import com.obnenor.archeology.app.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.annotation.Config
import stubs.HostRunner

/** J7–J10 through the excavation page as the router opens it from the gallery. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class ExcavationPageTest {
    private val h = AppHarness()
    private val koin = KoinContextHandler.get()
    private val cube = h.treasureList().first { it.id == "puzzle_cube" }

    @After
    fun close() = h.close()

    private val screen get() = h.excavation!!
    private fun dirt() = screen.excavationFor(cube.id)!!.voxels.map { it.position }.toSet()

    private fun open() {
        h.openExcavation(cube)
        h.frames(2)
    }

    private fun hammerProgress() = koin.get<ToolStateStore>().stateStream().blockingFirst()[ToolType.Hammer]!!.repairProgress

    /** Saves a site of sand [cells], opens it with the hammer unlocked and takes the hammer. */
    private fun openWithHammer(cells: List<Point3>) {
        h.treasures.saveExcavation(Excavation(cube.id, 6, 6, 6, cells.map { Voxel(it, Material2.Ground1) })).blockingAwait()
        koin.get<ToolPrefs>().run {
            isToolUnlocked(ToolType.Hammer).set(true)
            dialogShown(ToolType.Pickaxe).set(true)
        }
        open()
        h.page<ExcavationFragment>()!!.requireView().findViewById<RadioButton>(R.id.hammerBtn).performClick()
        h.frames(2)
    }

    @Test
    fun `a hammer hit wears it, a left site is restored, the last dirt voxel wins back to the gallery`() {
        // puzzle_cube fills 1..4 of its 6x6x6 grid; two loose dirt cells are left on its top edge, out of one hammer box
        val corner = Point3(5, 5, 5)
        val last = Point3(5, 5, 2)
        openWithHammer(listOf(corner, last))
        assertEquals(setOf(corner, last), dirt())

        h.dig(corner)
        assertEquals(setOf(last), dirt())
        h.waitFor("the hammer wears") { hammerProgress() < 1f }

        // leaving saves the site; reopening restores it
        h.page<ExcavationFragment>()!!.requireView().findViewById<ImageButton>(R.id.closeBtn).performClick()
        h.galleryShown()
        open()
        assertEquals(setOf(last), dirt())

        h.dig(last)
        assertTrue(dirt().isEmpty())
        h.galleryShown()
        assertTrue(h.treasureList().first { it.id == cube.id }.isCleared)
        // the gallery got the result: its camera moves to the new model
        val gallery = h.activity.getGdxGame().screen as GalleryScreen
        val spot = gallery.inputProcessor.clampY(TreasureData.positions[cube.galleryPosition].y)
        h.waitFor("the camera at the new model") { Math.abs(gallery.inputProcessor.target.y - spot) < 1f }
    }

    @Test
    fun `hammer hits in a row wear it hit by hit, and the tap past its durability shows the broken-tool dialog`() {
        // hammer_durability 10 takes 0.1 a hit. A hammer box clears two cells around the hit one, so a
        // visit gives at most seven far-apart front cells a hit each and ten hits take two visits;
        // the hidden (0,0,0) keeps each site unwon.
        val front = listOf(Point3(5, 5, 5), Point3(5, 5, 0), Point3(5, 0, 5), Point3(0, 5, 5), Point3(5, 0, 0), Point3(0, 5, 0), Point3(0, 0, 5))
        fun hit(cell: Point3) {
            h.dig(cell)
            h.waitFor("the hammer's hit on $cell") { cell !in dirt() }
            // the new tool states reach the screen and unlock its input for the next hit
            h.frames(2)
        }

        openWithHammer(front + Point3(0, 0, 0))
        hit(front[0])
        hit(front[1])
        assertEquals(0.8f, hammerProgress(), 0.01f)
        front.drop(2).forEach(::hit)
        h.page<ExcavationFragment>()!!.requireView().findViewById<ImageButton>(R.id.closeBtn).performClick()
        h.galleryShown()

        openWithHammer(front.take(4) + Point3(0, 0, 0))
        front.take(3).forEach(::hit)
        val dialogs = h.page<ExcavationFragment>()!!.childFragmentManager
        assertNull(dialogs.findFragmentByTag("BrokenDialog"))
        h.dig(front[3])
        h.waitFor("the broken-tool dialog") { dialogs.findFragmentByTag("BrokenDialog") != null }
        assertEquals(ToolType.Hammer.ordinal, dialogs.findFragmentByTag("BrokenDialog")!!.requireArguments().getInt("tool"))
    }
}
