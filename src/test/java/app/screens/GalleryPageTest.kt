package app.screens

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.excavation.ExcavationFragment
import app.gallery.view.GalleryFragment
import app.gdx.util.getStringResource
import app.tools.ToolPrefs
import app.tools.ToolType
import app.gallery.scene.TreasureData
import com.badlogic.gdx.math.Vector3
import com.digger.pixel3d.game.R
import com.studio.game.gallery.gdx.GalleryScreen
import com.obnenor.archeology.app.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.annotation.Config
import stubs.HostRunner

/** J11–J12 through the gallery page as the app shows it. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class GalleryPageTest {
    private val h = AppHarness(clearedStones = listOf(0))

    @After
    fun close() = h.close()

    private val screen get() = h.activity.getGdxGame().screen as GalleryScreen
    private fun dialog(tag: String) = h.page<GalleryFragment>()!!.childFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun tapAt(world: Vector3) {
        val s = screen
        s.runOnUpdate { s.inputProcessor.moveCamera(world.y - s.inputProcessor.target.y) }
        h.frames(2)
        h.tap(s.envController.camera, world)
    }

    private fun tapStone(stone: Int) {
        val layout = screen.itemLayouts.getValue(TreasureData.names[stone])
        // the middle of the half of the stone that faces the camera
        tapAt(Vector3(layout.faceCenter).lerp(layout.bounds.getCenter(Vector3()), 0.5f))
    }

    @Test
    fun `a won model shows its treasure, an out-of-order stone the lock, the next free stone its excavation`() {
        val won = h.treasureList().first { it.stone == 0 }
        h.waitFor("the treasure dialog") {
            tapAt(Vector3(TreasureData.positions[won.galleryPosition]).add(0f, 0.5f, 0f))
            dialog("TreasureDialog") != null
        }
        val treasure = dialog("TreasureDialog")!!
        h.frames(2)
        assertEquals(h.activity.getStringResource(won.titleKey), treasure.requireView().findViewById<TextView>(R.id.title).text)
        treasure.dismiss()
        h.frames(2)

        tapStone(3)
        h.waitFor("the lock dialog") { dialog("LockDialog") != null }
        dialog("LockDialog")!!.dismiss()
        h.frames(2)
        assertNull(h.page<ExcavationFragment>())

        // a player who has met the pickaxe: its dialog (ToolDialog) is not this page's job
        KoinContextHandler.get().get<ToolPrefs>().dialogShown(ToolType.Pickaxe).set(true)
        tapStone(1)
        h.waitFor("the excavation page") { h.page<ExcavationFragment>() != null }
        assertEquals(h.treasureList().first { it.stone == 1 }.id, h.page<ExcavationFragment>()!!.params.treasureId)
        // back to the gallery before the app closes: disposed while its assets still load, the excavation
        // screen's asset manager deadlocks in libGDX 1.9.14's AssetManager.clear() (fixed upstream in 1.10.0)
        h.waitFor("the excavation to show") { !h.transitionRuns() }
        h.activity.onBackPressed()
        h.galleryShown()
    }
}
