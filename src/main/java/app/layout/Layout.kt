/*
 * Describes outer bounds with per-side margins: innerSize subtracts only the end margins on both
 * sides of each axis, while totalMargin adds start and end margins for one side.
 */
package app.layout

import app.model.voxel.Dimensions
import app.model.voxel.Direction
import app.side.view.switchmaps.SideMap

class Layout(
    val bounds: Dimensions,
    private val startMargins: SideMap<Int>,
    val endMargins: SideMap<Int>
) {

    val innerSize by lazy {
        Dimensions(
            bounds.width - endMargins[Direction.Left] - endMargins[Direction.Right],
            bounds.height - endMargins[Direction.Top] - endMargins[Direction.Bottom],
            bounds.depth - endMargins[Direction.Back] - endMargins[Direction.Front]
        )
    }

    fun totalMargin(direction: Direction) = startMargins[direction] + endMargins[direction]
}
