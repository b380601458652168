/*
 * Checks the rules under the gallery jobs through GalleryHarness and GalleryScreen. These cover
 * next-stone selection and filtering, camera pan and fling limits with the vertical zones they
 * report, and the marks MarkRenderer keeps per treasure. The last test stands apart: it loads a
 * hand-written stone model through StoneLoader to check that bounds are computed from positions
 * only. Each harness is closed after its test, or Koin alone is stopped if construction failed.
 */
package app.gallery

import app.gallery.GalleryHarness.Companion.catalog
import app.gallery.camera.VerticalZone
import app.gallery.scene.TreasureData
import app.side.switchmaps.LockStatus
import app.side.switchmaps.Treasure
import app.level.block.loader.StoneLoader
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver
import com.badlogic.gdx.backends.android.AndroidGL20
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.GdxNativesLoader
import com.badlogic.gdx.utils.JsonReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import world.stone.StoneModel
import java.io.File

/** The rules the gallery jobs rest on: stone selection and filtering, scrolling, zones, marks. */
@RunWith(RobolectricTestRunner::class)
class GalleryRulesTest {
    private var harness: GalleryHarness? = null

    @After
    fun close() {
        // If the harness constructor threw, harness is still null, so only Koin is stopped.
        harness?.close() ?: stopKoin()
    }

    private fun load(treasures: List<Treasure>) = GalleryHarness(treasures).also { harness = it }

    @Test
    fun `the next stone is the lowest uncleared free one, later ones are filtered, up scrolls to it`() {
        val g = load(catalog(0))
        val s = g.screen
        fun at(stone: Int) = s.items.first { it.stone == stone }
        assertEquals(1, s.selectedIndex)
        // With stone 0 cleared and 1 selected, stones 0 and 1 stay unfiltered, while the later
        // stones 2 and 3 are filtered.
        assertEquals(listOf(false, false, true, true), listOf(0, 1, 2, 3).map { s.isFiltered(at(it)) })

        // stone 2 is premium-locked, so after 0 and 1 the next is 3
        s.setItems(catalog(0, 1))
        g.frames(1)
        assertEquals(3, s.selectedIndex)
        s.focusOnSelected()
        g.frames(60)
        // Focusing moves the target to the clamped top of stone 3's bounds, within one unit.
        assertEquals(g.camera.clampY(s.itemLayouts.getValue(TreasureData.names[3]).bounds.max.y), g.camera.target.y, 1f)

        // no free stone left: nothing is selected or filtered
        s.setItems(catalog(*IntArray(38) { it }.filter { at(it).lockStatus == LockStatus.Free }.toIntArray()))
        g.frames(1)
        assertEquals(-1, s.selectedIndex)
        // With nothing selected, even the last stone, 37, is not filtered.
        assertFalse(s.isFiltered(at(37)))
        s.resetCamera()
        g.frames(60)
        // resetCamera brings the target to 980 when no stone is selected.
        assertEquals(980f, g.camera.target.y, 1f)
    }

    @Test
    fun `pan and fling stay in the scroll range, zones follow the view, marks follow order and start`() {
        // Stone 1 gets a modifiedAt value so it carries the Modified mark checked at the end.
        val g = load(catalog(0).map { if (it.stone == 1) it.copy(modifiedAt = 5L) else it })
        val c = g.camera
        // Clamping extreme heights gives the two ends of the scroll range.
        val top = c.clampY(1e9f)
        val bottom = c.clampY(-1e9f)

        // A huge positive vertical pan saturates at the top of the range.
        c.onPan(0f, 0f, 0f, 1e7f)
        g.frames(1)
        assertEquals(top, c.target.y, 0.01f)
        // The camera bounds stay centred on the target.
        assertEquals("the bounds move with the camera", c.target.y, (c.bounds.min + c.bounds.max) / 2, 0.01f)
        assertEquals(VerticalZone.Top, g.screen.zoomLevel.value)

        c.onPan(0f, 0f, 0f, -1e7f)
        g.frames(1)
        assertEquals(bottom, c.target.y, 0.01f)
        assertEquals(VerticalZone.Bottom, g.screen.zoomLevel.value)

        // A fling of 3000 upward is sampled over 100 frames, giving 101 heights.
        c.onFling(0f, 3000f, 0)
        val ys = mutableListOf(c.target.y)
        repeat(100) {
            g.frames(1)
            ys += c.target.y
        }
        // Only upward steps are kept; the first must exceed twice the last.
        val steps = ys.zipWithNext { a, b -> b - a }.filter { it > 0f }
        assertTrue("a fling decelerates", steps.first() > 2 * steps.last())
        // A moderate fling stops well above the bottom and below the top.
        assertTrue(ys.last() > bottom + 100f && ys.last() < top)
        val from = c.target.y
        // A far stronger fling is started from wherever the first one stopped.
        c.onFling(0f, 1e6f, 0)
        g.frames(120)
        assertTrue("a strong fling goes up but never past the top", c.target.y > from && c.target.y <= top)

        // Stone 1 shows Modified, every stone above 1 shows Lock, and stone 0 shows nothing; with
        // the filter off, only Modified remains.
        assertEquals(mapOf("stone_knight_2" to "Modified") + g.treasures.filter { it.stone > 1 }.associate { it.id to "Lock" }, marks(g))
        g.screen.setFilterEnabled(false)
        g.frames(2)
        assertEquals(mapOf("stone_knight_2" to "Modified"), marks(g))
    }

    /** The marks MarkRenderer keeps, by treasure id. */
    private fun marks(g: GalleryHarness): Map<String, String> {
        // Reads the renderer's private decals map and each decal's state by reflection, then turns
        // the state into its string form.
        val layers = g.screen.javaClass.getDeclaredField("layers").apply { isAccessible = true }.get(g.screen) as List<*>
        val marks = layers.first { it is app.decal.MarkRenderer }!!
        val decals = marks.javaClass.getDeclaredField("decals").apply { isAccessible = true }.get(marks) as Map<*, *>
        return decals.mapKeys { it.key as String }.mapValues { (_, d) ->
            d!!.javaClass.getDeclaredField("state").apply { isAccessible = true }.get(d).toString()
        }
    }

    @Test
    fun `stone bounds come from the vertex positions, past tangents and packed colours`() {
        val app = RuntimeEnvironment.getApplication()
        // Meshes need Gdx.gl, and AndroidGL20 calls native code, so the natives are loaded first.
        Gdx.files = DefaultAndroidFiles(app.assets, app, false)
        GdxNativesLoader.load()
        Gdx.gl20 = AndroidGL20()
        Gdx.gl = Gdx.gl20
        // Each vertex: position, packed colour, tangent.
        val file = File.createTempFile("stone", ".g3djx").apply { writeText("""{"version": [0, 1], "id": "stone",
            "meshes": [{"attributes": ["POSITION", "COLORPACKED", "TANGENT"],
                "vertices": [1, 2, 3, 0, 0, 0, 1,  -1, -2, 0, 0, 0, 0, 1,  0, 0, -3, 0, 0, 0, 1],
                "parts": [{"id": "part", "type": "TRIANGLES", "indices": [0, 1, 2]}]}],
            "materials": [{"id": "stuff"}],
            "nodes": [{"id": "node", "parts": [{"meshpartid": "part", "materialid": "stuff"}]}]}""") }
        // The temp file has an absolute path, so an absolute resolver is used.
        val assets = AssetManager(AbsoluteFileHandleResolver())
        // StoneLoader handles the .g3djx suffix and wraps the JSON G3D loader.
        assets.setLoader(Model::class.java, ".g3djx", StoneLoader(assets.fileHandleResolver, G3dModelLoader(JsonReader())))
        assets.load(file.path, Model::class.java)
        assets.finishLoading()
        // Each vertex is seven floats: position (3), packed colour (1) and tangent (3). The
        // positions (1,2,3), (-1,-2,0) and (0,0,-3) give min (-1,-2,-3) and max (1,2,3); a max z
        // of 1 would mean a tangent was read as a position.
        val bounds = (assets.get(file.path, Model::class.java) as StoneModel).bounds.single()
        assertEquals(listOf(Vector3(-1f, -2f, -3f), Vector3(1f, 2f, 3f)), listOf(bounds.min, bounds.max))
    }
}
