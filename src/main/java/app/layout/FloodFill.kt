/*
 * Builds a Boolean mask over a voxel grid in which cells stay true only if no flood reaches them.
 * createMask starts all true and floods from cells given by forEachCellBySteps; each flood clears
 * the empty cells it reaches and the solid cells bordering them.
 */
package app.layout

import app.model.voxel.Direction
import app.side.switchmaps.Grid
import app.side.switchmaps.Point3
import java.util.LinkedList

class FloodFill {
    /**
     * Scratch point overwritten by each offsetBy call, so the queue receives copies of it rather
     * than the point itself.
     */
    private val cursor = Point3(0, 0, 0)

    fun <T> createMask(voxels: Grid<T>): Grid<Boolean> {
        val mask = Grid<Boolean>(voxels.width, voxels.height, voxels.depth)
        mask.fill(true)
        voxels.forEachCellBySteps { x, y, z, _ -> floodFrom(x, y, z, mask, voxels) }
        return mask
    }

    private fun <T> floodFrom(x: Int, y: Int, z: Int, mask: Grid<Boolean>, voxels: Grid<T>) {
        mask.setAt(x, y, z, false)
        val queue = LinkedList<Point3>()
        pushNeighbors(x, y, z, mask, voxels, queue)
        while (!queue.isEmpty()) {
            val cell = queue.pop()
            val cx = cell.x
            val cy = cell.y
            val cz = cell.z
            // A cell can be queued several times before it is cleared, and later copies are
            // skipped here; push and pop make the queue last-in first-out.
            if (mask.getAt(cx, cy, cz) == false) continue
            mask.setAt(cx, cy, cz, false)
            pushNeighbors(cx, cy, cz, mask, voxels, queue)
        }
    }

    private fun <T> pushNeighbors(x: Int, y: Int, z: Int, mask: Grid<Boolean>, voxels: Grid<T>, queue: LinkedList<Point3>) {
        for (dir in Direction.values()) {
            if (mask.getAt(x, y, z, dir) != true) continue
            // A solid neighbour is cleared but never queued, so the flood stops at the first layer
            // of voxels.
            if (voxels.getAt(x, y, z, dir) != null) {
                mask.setAt(x, y, z, dir, false)
            } else {
                mask.offsetBy(x, y, z, dir, cursor)
                if (mask.getAt(cursor) != false) {
                    queue.push(Point3(cursor.x, cursor.y, cursor.z))
                }
            }
        }
    }
}
