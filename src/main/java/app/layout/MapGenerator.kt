/*
 * Builds a material grid for a biome. A mask keeps cells where voxels has a value or that lie
 * inside three axis-plane ellipses, and kept cells get the base material. Sixty random boxes, each
 * sprinkled with cells of a contrasting material, are stamped over it. Empty cells next to voxels
 * then get the base material, and up to ten small bonus-material shapes grow from empty cells
 * found by walking in from the grid's faces.
 */
package app.layout

import app.common.MathUtils.clampInt
import app.model.voxel.Direction
import app.side.switchmaps.Grid
import app.side.switchmaps.Point3
import app.side.view.switchmaps.Voxel
import app.terrain.Biome
import app.terrain.Material2
import com.badlogic.gdx.math.Ellipse
import java.util.LinkedList
import kotlin.math.max
import kotlin.random.Random

fun generate(voxels: Grid<Voxel>, layout: Layout, biome: Biome): Grid<Material2?> {
    val result = Grid<Material2?>(layout.bounds)
    val mask = buildMask(voxels, layout)

    mask.forEach { x, y, z, value ->
        if(value == true) {
            result[x, y, z] = biome.baseMaterial
        }
    }

    // The base material leads the list, so chambers can pick it too.
    val materials = LinkedList<Material2>()
    materials.add(biome.baseMaterial)
    materials.addAll(biome.materials)

    repeat(60) {
        val chamber = buildChamber(mask, layout, materials)
        // Boxes overwrite whatever is there, whether the mask kept the cell or not.
        for (x in chamber.rangeX) {
            for (y in chamber.rangeY) {
                for (z in chamber.rangeZ) {
                    result.setIfInBounds(x, y, z, chamber.tile)
                }
            }
        }

        // Placements run after the box fill, so their tiles replace the box tile.
        chamber.placements.forEach {
            result.setIfInBounds(it.x, it.y, it.z, it.tile)
        }
    }

    // Runs after the chambers so only cells still null are filled; spread comes last so
    // findOpenCell sees the finished grid.
    fillOpen(result, voxels, biome)
    spread(result, biome)

    return result
}

/**
 * Draws a point in the inner area, then, at most five times and only while the mask there is not
 * true, steps every axis one cell toward the grid center, so the result may still lie outside the
 * mask; e.g. (2, 10, 5) with center (8, 8, 8) becomes (3, 9, 6) after one step.
 */
private fun randomStart(mask: Grid<Boolean>, layout: Layout): Point3 {
    val size = layout.bounds
    val center = Point3(size.width / 2, size.height / 2, size.depth / 2)
    val start = Point3(
        layout.endMargins[Direction.Left] + Random.nextInt(layout.innerSize.width),
        layout.endMargins[Direction.Bottom] + Random.nextInt(layout.innerSize.height),
        layout.endMargins[Direction.Back] + Random.nextInt(layout.innerSize.depth)
    )

    var count = 0
    while (mask[start.x, start.y, start.z] != true && count < 5) {
        start.x = stepToward(start.x, center.x)
        start.y = stepToward(start.y, center.y)
        start.z = stepToward(start.z, center.z)
        count++
    }

    return start
}

/**
 * Fills a null cell with the base material when voxels.hasAdjacentValue holds there.
 */
private fun fillOpen(target: Grid<Material2?>, voxels: Grid<Voxel>, biome: Biome) {
    target.forEach { x, y, z, material ->
        if (material == null && voxels.hasAdjacentValue(x, y, z)) {
            target[x, y, z] = biome.baseMaterial
        }
    }
}

/**
 * Without a bonus material it returns at once; otherwise each of ten attempts stamps a random
 * shape at an open cell, skips when none is found, and writes only in-bounds cells with no value.
 */
private fun spread(target: Grid<Material2?>, biome: Biome) {
    val material = biome.bonusMaterial ?: return
    repeat(10) {
        val start = findOpenCell(target) ?: return@repeat
        val shape = randomShape()
        shape.forEach { x, y, z, block ->
            if(block != true) return@forEach
            val px = start.x + x
            val py = start.y + y
            val pz = start.z + z

            if(!target.isOutOfBounds(px, py, pz) && !target.hasValueAt(px, py, pz)) {
                target[px, py, pz] = material
            }
        }
    }
}

private fun randomShape(): Grid<Boolean?> {
    return when(Random.nextInt(3)) {
        0 -> Grid<Boolean?>(2,2,2).apply {
            this[0, 0, 0] = true
            this[0, 0, 1] = true
            this[0, 1, 0] = true
            this[1, 0, 0] = true
        }
        1 -> Grid<Boolean?>(2,2,3).apply {
            this[1, 0, 0] = true
            this[0, 0, 1] = true
            this[0, 0, 2] = true
            this[1, 0, 1] = true
            this[1, 1, 1] = true
        }
        2 -> Grid<Boolean?>(2,2,3).apply {
            this[1, 1, 0] = true
            this[1, 1, 1] = true
            this[0, 1, 1] = true
            this[1, 0, 1] = true
        }
        else -> Grid<Boolean?>(1,1,1).apply {
            this[0, 0, 0] = true
        }
    }
}

/**
 * Tries six times: draw an empty cell on a random face (the -1 start forces a draw), walk away
 * from that face until hasValueAt finds something in the side.opposite() direction or the walk
 * leaves the grid, then return the cell if it is empty, in bounds and beside that value; else
 * null.
 */
private fun findOpenCell(grid: Grid<Material2?>): Point3? {
    var count = 0

    var side: Direction = Direction.Left

    var cellX = -1
    var cellY = -1
    var cellZ = -1

    while (count <= 5) {
        count++

        // Pick a random empty point on a random side of the grid
        while (grid.isOutOfBounds(cellX, cellY, cellZ) || grid[cellX, cellY, cellZ] != null) {
            side = Direction.values().random()
            cellX = if (side == Direction.Left) 0 else if (side == Direction.Right) grid.width - 1 else Random.nextInt(grid.width)
            cellY = if (side == Direction.Bottom) 0 else if (side == Direction.Top) grid.height - 1 else Random.nextInt(grid.height)
            cellZ = if (side == Direction.Back) 0 else if (side == Direction.Front) grid.depth - 1 else Random.nextInt(grid.depth)
        }

        // Move inward until you find something
        while (!grid.isOutOfBounds(cellX, cellY, cellZ) && !grid.hasValueAt(cellX, cellY, cellZ, side.opposite())) {
            when(side) {
                Direction.Left -> cellX++
                Direction.Right -> cellX--
                Direction.Back -> cellZ++
                Direction.Front -> cellZ--
                Direction.Bottom -> cellY++
                Direction.Top -> cellY--
                else -> {}
            }
        }

        // If we stopped on an empty cell inside the grid next to something...return the position
        if(!grid.hasValueAt(cellX, cellY, cellZ) && !grid.isOutOfBounds(cellX, cellY, cellZ) && grid.hasValueAt(cellX, cellY, cellZ, side.opposite())) return Point3(cellX, cellY, cellZ)
    }


    return null
}

/**
 * Centers a box on randomStart with each side 20 to 50 percent of the inner size, then adds about
 * one placement per ten cells.
 */
private fun buildChamber(mask: Grid<Boolean>, layout: Layout, materials: List<Material2>): Chamber {
    val chamber = Chamber()

    val start = randomStart(mask, layout)

    val size = layout.innerSize
    val width = randomSize(size.width, 0.20f, 0.5f)
    val height = randomSize(size.height, 0.20f, 0.5f)
    val depth = randomSize(size.depth, 0.20f, 0.5f)

    val bounds = layout.bounds
    val margin = layout.endMargins

    // Max follows the clamped min, so boxes near the far edge shrink: bounds width 24, margins 2,
    // start.x 21 and width 8 give minX 17 and maxX 21, five cells.
    chamber.minX = clampInt(start.x - width / 2, margin.left, bounds.width - margin.right - 1)
    chamber.maxX = clampInt(chamber.minX + width - 1, margin.left, bounds.width - margin.right - 1)

    chamber.minY = clampInt(start.y - height / 2, margin.bottom, bounds.height - margin.top - 1)
    chamber.maxY = clampInt(chamber.minY + height - 1, margin.bottom, bounds.height - margin.top - 1)

    chamber.minZ = clampInt(start.z - depth / 2, margin.back, bounds.depth - margin.front - 1)
    chamber.maxZ = clampInt(chamber.minZ + depth - 1, margin.back, bounds.depth - margin.front - 1)

    chamber.tile = materials.random()


    // Uses the drawn, unclamped sizes: 4 by 5 by 6 gives 12 placements, and never fewer than one.
    val gemCount = max(width * height * depth / 10, 1)
    for (i in 0 until gemCount) {
        val placement = Placement()
        chamber.placements.add(placement)
        placement.x =  Random.nextInt(chamber.minX, chamber.maxX + 1)
        placement.y =  Random.nextInt(chamber.minY, chamber.maxY + 1)
        placement.z =  Random.nextInt(chamber.minZ, chamber.maxZ + 1)
        placement.tile = materials.random()
        // Redraws until the placement tile differs from the box tile.
        while (placement.tile == chamber.tile) placement.tile = materials.random()
    }

    return chamber
}

/**
 * Returns from max(floor(size*minPercent), 2) up to, not including, max(floor(size*maxPercent),
 * 3); size 10 gives 2 to 4, and the range is never empty.
 */
private fun randomSize(size: Int, minPercent: Float, maxPercent: Float): Int {
    val min = max((size * minPercent).toInt(), 2)
    val max = max((size * maxPercent).toInt(), 3)
    return Random.nextInt(min, max)
}

/**
 * Cells with a voxel value always stay true; each ellipse spans the inner size on its axis pair,
 * starting at the left, bottom or back end margin.
 */
private fun buildMask(voxels: Grid<Voxel>, layout: Layout): Grid<Boolean> {
    val inner = layout.innerSize
    val mask = Grid<Boolean>(layout.bounds, true)

    val xyEllipse = makeEllipse(inner.width, inner.height, layout.endMargins[Direction.Left], layout.endMargins[Direction.Bottom])
    val xzEllipse = makeEllipse(inner.width, inner.depth, layout.endMargins[Direction.Left], layout.endMargins[Direction.Back])
    val yzEllipse = makeEllipse(inner.height, inner.depth, layout.endMargins[Direction.Bottom], layout.endMargins[Direction.Back])

    // Empty cells outside any of the three projected ellipses are masked out
    mask.forEach { x, y, z, _ ->
        if (!voxels.hasValueAt(x, y, z)) {
            val inArea = xyEllipse.contains(x.toFloat(), y.toFloat()) && xzEllipse.contains(x.toFloat(), z.toFloat()) && yzEllipse.contains(y.toFloat(), z.toFloat())
            if (!inArea) {
                mask[x, y, z] = false
            }
        }
    }

    return mask
}

/**
 * The libGDX Ellipse takes its center and full width and height; margin 2 and width 10 give center
 * 6.5 and semi-axis 5, covering cells 2 to 11.
 */
private fun makeEllipse(width: Int, height: Int, x: Int, y: Int) = Ellipse(x + width / 2f - 0.5f, y + height / 2f - 0.5f, width.toFloat(), height.toFloat())

private fun stepToward(value: Int, target: Int): Int {
    return when {
        value > target -> value - 1
        value < target -> value + 1
        else -> value
    }
}
