package app.layout

import app.side.switchmaps.Excavation
import app.side.switchmaps.Point3
import app.side.view.switchmaps.ExpiringVoxel
import app.side.view.switchmaps.ModelData2
import app.side.view.switchmaps.Voxel
import app.side.view.switchmaps.VoxelType
import app.terrain.Biome
import app.terrain.Material2
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.DefaultAndroidFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoxelModelLoaderTest {

    @Before
    fun setUp() {
        // The loader reads treasures/<id>.json with Gdx.files.internal: the APK's assets.
        val app = RuntimeEnvironment.getApplication()
        Gdx.files = DefaultAndroidFiles(app.assets, app, false)
    }

    private fun load(id: String, biome: Biome, excavation: Excavation? = null): ModelData2 =
        VoxelModelLoader().compute(VoxelModelLoader.LoadParams(listOf("treasures/$id.json"), biome, excavation))

    private fun ModelData2.cellsOf(type: VoxelType): List<Voxel> {
        val cells = ArrayList<Voxel>()
        voxels.forEachNonNull { _, _, _, voxel -> if (voxel.type == type) cells.add(voxel) }
        return cells
    }

    @Test
    fun `a treasure file becomes a dig site of its visible cells buried in dirt of its biome`() {
        // puzzle_cube is a solid 4x4x4 box: one free cell around it gives a 6x6x6 grid.
        val data = load("puzzle_cube", Biome.Ground)
        assertEquals(listOf(6, 6, 6), listOf(data.voxels.width, data.voxels.height, data.voxels.depth))

        // Its 2x2x2 core can't be seen from outside, so the flood fill drops it: 64 - 8 cells stay.
        val treasure = data.cellsOf(VoxelType.Treasure)
        assertEquals(56, treasure.size)
        assertTrue(treasure.all { c -> listOf(c.coordinates.x, c.coordinates.y, c.coordinates.z).all { it in 1..4 } })
        assertEquals(true, data.hidden.getAt(2, 2, 2))

        val dirt = data.cellsOf(VoxelType.Shit)
        assertEquals(dirt.size, data.voxelCount)
        // At least the 6 * 16 cells on the box's faces, which always get dirt; the corners may stay open.
        assertTrue(dirt.size in 96..6 * 6 * 6 - 64)
        val ground = setOf(Material2.Ground1, Material2.Ground2, Material2.Ground3)
        for (cell in dirt) {
            val material = (cell.appearance as ExpiringVoxel).expiry
            assertTrue(material in ground)
            assertEquals(material.health, cell.health)
            val (x, y, z) = Triple(cell.coordinates.x, cell.coordinates.y, cell.coordinates.z)
            assertEquals(false, data.hidden.getAt(x, y, z))
        }
        assertTrue(data.vertexCount > 0 && data.spacePool.hasRoom(1))
    }

    @Test
    fun `a saved excavation puts back its own dirt instead of a new one`() {
        val saved = listOf(
            app.side.switchmaps.Voxel(Point3(0, 0, 0), Material2.Ground2),
            app.side.switchmaps.Voxel(Point3(5, 5, 5), Material2.Ground1)
        )
        val data = load("puzzle_cube", Biome.Ground, Excavation("puzzle_cube", 6, 6, 6, saved))

        assertEquals(2, data.voxelCount)
        val dirt = data.cellsOf(VoxelType.Shit).sortedBy { it.coordinates.x }
        assertEquals(saved.map { it.position }, dirt.map { it.coordinates })
        assertEquals(listOf(2, 1), dirt.map { it.health })
        assertEquals(56, data.cellsOf(VoxelType.Treasure).size)
    }

    @Test
    fun `the grid grows thin axes and pads water sites`() {
        // A 1x1x8 spear: 3x3x10 grows to 8x8x10 (no axis under 0.8 of another), the spare cells
        // split with the odd one on the right and top.
        val spear = load("wooden_spear", Biome.Ice)
        assertEquals(listOf(8, 8, 10), listOf(spear.voxels.width, spear.voxels.height, spear.voxels.depth))
        assertEquals((1..8).map { Point3(3, 3, it) }, spear.cellsOf(VoxelType.Treasure).map { it.coordinates })

        // A 6x3x6 pyramid in water: 8x6x8, plus one cell of padding on every side.
        val crown = load("golden_crown", Biome.Water)
        assertEquals(listOf(10, 8, 10), listOf(crown.voxels.width, crown.voxels.height, crown.voxels.depth))
        val cells = crown.cellsOf(VoxelType.Treasure).map { it.coordinates }
        assertEquals(Point3(2, 2, 2), Point3(cells.minOf { it.x }, cells.minOf { it.y }, cells.minOf { it.z }))
    }
}
