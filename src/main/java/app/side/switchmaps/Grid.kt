/*
 * Stores a fixed-size 3D grid of nullable cells as nested lists indexed data[x][y][z]. It offers
 * bounds-checked and unchecked access, neighbor lookups by Direction, and whole-grid traversals.
 * Directional lookups first translate a coordinate through offsetBy into the shared tmpXYZ point,
 * then read or write there, so that point only holds until the next directional call. Traversals
 * run x outermost and z innermost, and computeBounds builds on forEachNonNull.
 */
package app.side.switchmaps

import app.gdx.util.Lists
import app.model.voxel.Dimensions
import app.model.voxel.Direction

class Grid<T>(
    val width: Int,
    val height: Int,
    val depth: Int,
) {

    constructor(dimensions: Dimensions) : this(dimensions.width, dimensions.height, dimensions.depth)

    /**
     * Runs after the primary constructor has built data, so fill can write every cell.
     */
    constructor(dimensions: Dimensions, value: T) : this(dimensions) {
        fill(value)
    }

    val xRange by lazy { 0 until width }
    val yRange by lazy { 0 until height }
    val zRange by lazy { 0 until depth }

    /**
     * Descending index ranges: for example, width 4 gives 3, 2, 1, 0.
     */
    val reversedXRange by lazy { xRange.reversed() }
    val reversedYRange by lazy { yRange.reversed() }
    val reversedZRange by lazy { zRange.reversed() }

    /**
     * Scratch point reused by the directional getAt and setAt to hold the neighbor coordinate.
     */
    private val tmpXYZ by lazy { Point3(0, 0, 0) }

    // Cells start out empty (null)
    private val data: ArrayList<ArrayList<ArrayList<T?>>> = Lists.create(width) {
        Lists.create(height) {
            Lists.create<T?>(depth) { null }
        }
    }

    /**
     * Visits only the outer shell, each shell cell once. It covers the full x=0 and x=width-1
     * faces first, then the y faces minus x-edge cells, then the z faces minus x- and y-edge
     * cells. Stepping by width-1 yields just the two end indices, so width 4 gives x = 0 and 3.
     */
    fun forEachCellBySteps(action: (Int, Int, Int, value: T) -> Unit) {
        for (x in xRange step (width - 1)) {
            for (y in yRange) {
                for (z in zRange) {
                    action(x, y, z, getAt(x, y, z))
                }
            }
        }
        for (y in yRange step (height - 1)) {
            for (x in xRange) {
                // Skips cells the first loop already visited.
                if (x == 0) continue
                if (x == width - 1) continue
                for (z in zRange) {
                    action(x, y, z, getAt(x, y, z))
                }
            }
        }

        for (z in zRange step (depth - 1)) {
            for (x in xRange) {
                if (x == 0) continue
                if (x == width - 1) continue
                for (y in yRange) {
                    if (y == 0) continue
                    if (y == height - 1) continue

                    action(x, y, z, getAt(x, y, z))
                }
            }
        }

    }

    /**
     * Bounds are tested before getAt, so an outside coordinate yields false instead of indexing
     * past the lists. An empty cell also gives false.
     */
    fun hasValueAt(
        x: Int,
        y: Int,
        z: Int,
    ): Boolean = when {
        x < 0 -> false
        x >= width -> false

        y < 0 -> false
        y >= height -> false

        z < 0 -> false
        z >= depth -> false

        getAt(x, y, z) == null -> false

        else -> true
    }

    fun isOutOfBounds(
        x: Int,
        y: Int,
        z: Int,
    ): Boolean {
        return x < 0 ||
                x >= width ||
                y < 0 ||
                y >= height ||
                z < 0 ||
                z >= depth
    }

    /**
     * Writes the cell one step toward direction into position. Left/Right change x by -1/+1,
     * Top/Bottom change y by +1/-1, and Front/Back change z by +1/-1. There is no bounds check, so
     * (0, 5, 2) with Left gives (-1, 5, 2).
     */
    fun offsetBy(
        x: Int,
        y: Int,
        z: Int,
        direction: Direction,
        position: Point3,
    ) {
        var toX = x
        var toY = y
        var toZ = z

        when (direction) {
            Direction.Left -> toX--
            Direction.Right -> toX++
            else -> Unit
        }

        position.x = toX

        when (direction) {
            Direction.Top -> toY++
            Direction.Bottom -> toY--
            else -> Unit
        }

        position.y = toY

        when (direction) {
            Direction.Front -> toZ++
            Direction.Back -> toZ--
            else -> Unit
        }

        position.z = toZ
    }

    operator fun iterator(): GridIterator<T> = GridIterator(grid = this)

    /**
     * Yields every cell value, nulls included, with z fastest, then y, then x.
     */
    class GridIterator<T>(private val grid: Grid<T>) : Iterator<T> {

        // -1 means next has not been called yet.
        private var x = -1
        private var y = -1
        private var z = -1

        override fun hasNext(): Boolean {
            // Another cell exists while any coordinate is below its last index. For a 2x2x2 grid,
            // all three checks fail once at (1,1,1).
            if (z < grid.depth - 1) return true
            if (y < grid.height - 1) return true
            if (x < grid.width - 1) return true
            return false
        }

        override fun next(): T {
            if (x == -1) {
                x = 0
                y = 0
                z = 0
            } else if (z < grid.depth - 1) {
                z++
            } else if (y < grid.height - 1) {
                // Carries like an odometer: z has reached its end, so y advances and z restarts.
                y++
                z = 0
            } else if (x < grid.width - 1) {
                x++
                y = 0
                z = 0
            }

            return grid.getAt(x, y, z)
        }
    }

    /**
     * With no non-null cell, min stays at Int.MAX_VALUE and max at Int.MIN_VALUE. For example,
     * cells at (1,2,0) and (3,2,4) give min (1,2,0) and max (3,2,4).
     */
    fun computeBounds(): Bounds {

        val min = Point3(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
        val max = Point3(Int.MIN_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)

        forEachNonNull { x, y, z, _ ->
            min.x = minOf(min.x, x)
            min.y = minOf(min.y, y)
            min.z = minOf(min.z, z)

            max.x = maxOf(max.x, x)
            max.y = maxOf(max.y, y)
            max.z = maxOf(max.z, z)
        }

        return Bounds(min = min, max = max)
    }

    class Bounds(
        val min: Point3,
        val max: Point3,
    ) {

        /**
         * Extents are inclusive, hence the +1: min (1,2,0) and max (3,2,4) give 3 by 1 by 5.
         */
        val size: Dimensions
            get() {
                return Dimensions(
                    width = max.x - min.x + 1,
                    height = max.y - min.y + 1,
                    depth = max.z - min.z + 1,
                )
            }
    }

    fun getAt(
        x: Int,
        y: Int,
        z: Int,
    ): T {
        // This is an unchecked cast, so an empty cell comes back as null. Indexes are not
        // range-checked, and ArrayList throws IndexOutOfBoundsException outside the grid.
        return data[x][y][z] as T
    }

    operator fun get(x: Int, y: Int, z: Int): T = getAt(x, y, z)

    operator fun set(x: Int, y: Int, z: Int, value: T) = setAt(x, y, z, value)

    fun getOrNull(
        x: Int,
        y: Int,
        z: Int
    ): T? {
        // Returns null both for outside coordinates and for empty cells.
        if (isOutOfBounds(x, y, z)) return null
        return getAt(x, y, z)
    }

    fun getAt(
        p: Point3,
    ): T {
        return getAt(p.x, p.y, p.z)
    }

    fun setAt(
        x: Int,
        y: Int,
        z: Int,
        value: T?,
    ) {
        data[x][y][z] = value
    }

    fun getOrNull(
        p: Point3
    ): T? {
        return getOrNull(p.x, p.y, p.z)
    }

    fun setAt(
        p: Point3,
        value: T,
    ) {
        setAt(p.x, p.y, p.z, value)
    }

    fun setIfInBounds(
        x: Int,
        y: Int,
        z: Int,
        value: T,
    ) {
        if (isOutOfBounds(x, y, z)) return
        setAt(x, y, z, value)
    }

    inline fun forEach(
        action: (x: Int, y: Int, z: Int, value: T) -> Unit
    ) {
        // TODO: Optimize Iteration (x,y,z)
        for (x in 0 until width) {
            for (y in 0 until height) {
                for (z in 0 until depth) {
                    action(x, y, z, getAt(x, y, z))
                }
            }
        }
    }

    fun forEachNonNull(
        action: (x: Int, y: Int, z: Int, value: T) -> Unit
    ) {
        // return@forEach works as continue here, skipping null cells.
        forEach { x, y, z, value ->
            if (value == null) return@forEach
            action(x, y, z, value)
        }
    }

    fun getAt(
        x: Int,
        y: Int,
        z: Int,
        direction: Direction
    ): T? {
        // A neighbor outside the grid gives null through getOrNull.
        offsetBy(x, y, z, direction, tmpXYZ)
        return getOrNull(tmpXYZ.x, tmpXYZ.y, tmpXYZ.z)
    }

    fun getAt(
        p: Point3,
        direction: Direction
    ): T? {
        return getAt(p.x, p.y, p.z, direction)
    }

    fun setAt(
        x: Int,
        y: Int,
        z: Int,
        direction: Direction,
        value: T,
    ) {
        // There is no bounds check here, so the neighbor must lie inside the grid.
        offsetBy(x, y, z, direction, tmpXYZ)
        setAt(tmpXYZ.x, tmpXYZ.y, tmpXYZ.z, value)
    }

    fun hasValueAt(
        x: Int,
        y: Int,
        z: Int,
        direction: Direction,
    ): Boolean {
        return getAt(x, y, z, direction) != null
    }

    fun hasValueAt(
        p: Point3,
        direction: Direction,
    ): Boolean {
        return hasValueAt(p.x, p.y, p.z, direction)
    }

    fun hasAdjacentValue(
        x: Int,
        y: Int,
        z: Int,
    ): Boolean {
        // True when any of the six face neighbors is in bounds and non-null. Diagonal cells are
        // ignored, and || stops at the first hit.
        val hasAdjacentValue = getAt(x, y, z, Direction.Front) != null ||
                getAt(x, y, z, Direction.Back) != null ||
                getAt(x, y, z, Direction.Left) != null ||
                getAt(x, y, z, Direction.Right) != null ||
                getAt(x, y, z, Direction.Top) != null ||
                getAt(x, y, z, Direction.Bottom) != null

        return hasAdjacentValue
    }

    fun fill(value: T): Grid<T> {
        for (x in 0 until width) {
            for (y in 0 until height) {
                for (z in 0 until depth) {
                    setAt(x, y, z, value)
                }
            }
        }
        return this
    }
}
