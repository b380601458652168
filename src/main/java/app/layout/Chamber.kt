/*
 * Holds one axis-aligned box as inclusive min and max bounds per axis, with its fill tile and
 * single-cell placements.
 */
package app.layout

import app.terrain.Material2
import java.util.LinkedList

internal class Chamber {
    var minX = 0
    var maxX = 0
    var minY = 0
    var maxY = 0
    var minZ = 0
    var maxZ = 0

    val rangeX get() = IntRange(minX, maxX)
    val rangeY get() = IntRange(minY, maxY)
    val rangeZ get() = IntRange(minZ, maxZ)

    lateinit var tile: Material2
    val placements = LinkedList<Placement>()
}
