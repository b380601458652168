package app.layout

import app.model.voxel.Dimensions
import app.model.voxel.Direction
import app.side.switchmaps.Grid
import app.side.view.switchmaps.SideMap
import app.side.view.switchmaps.Voxel
import app.terrain.Biome
import app.terrain.Material2
import com.badlogic.gdx.graphics.Color
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlin.random probes android.os.Build, which fails outside the sandbox and then breaks
// the Robolectric tests that run later in the same JVM.
@RunWith(RobolectricTestRunner::class)
class MapGeneratorTest {

    private fun margins(cells: Int) = SideMap<Int>().apply { Direction.values().forEach { this[it] = cells } }

    @Test
    fun `water dirt stays inside the padding, closes around the treasure, and only weed grows outside`() {
        val dims = Dimensions(10, 8, 10)
        val layout = Layout(dims, margins(1), margins(1))
        val treasure = Grid<Voxel>(dims)
        for (x in 4..5) for (y in 3..4) for (z in 4..5) treasure.setAt(x, y, z, Voxel.createTreasure(x, y, z, Color.GOLD, dims))
        val water = setOf(Material2.Water1, Material2.Water2, Material2.Water3, Material2.WaterWeed)

        // Random chambers and weed: the rules hold for every run.
        repeat(20) {
            val site = generate(treasure, layout, Biome.Water)
            site.forEach { x, y, z, material ->
                if (material == null) {
                    assertFalse("empty cell next to the treasure", treasure.hasAdjacentValue(x, y, z))
                    return@forEach
                }
                assertTrue(material in water)
                val inner = x in 1..8 && y in 1..6 && z in 1..8
                assertTrue("$material outside the inner box at $x,$y,$z", inner || material == Material2.WaterWeed)
            }
        }
    }

    @Test
    fun `chambers end below a wider top margin and before a wider front margin`() {
        val dims = Dimensions(6, 16, 16)
        val layout = Layout(dims, margins(1), margins(1).apply { top = 4; front = 4 })
        val treasure = Grid<Voxel>(dims)
        treasure.setAt(3, 6, 6, Voxel.createTreasure(3, 6, 6, Color.GOLD, dims))
        // Ground grows no weed, so every filled cell comes from the mask or a chamber.
        repeat(20) {
            generate(treasure, layout, Biome.Ground).forEach { x, y, z, material ->
                assertTrue("$material at $x,$y,$z", material == null || (y <= 11 && z <= 11))
            }
        }
    }
}
