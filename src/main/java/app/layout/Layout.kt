package app.layout

import app.model.voxel.Dimensions
import app.model.voxel.Direction
import app.side.view.switchmaps.SideMap

class Layout(
    val bounds: Dimensions,
    private val startMargins: SideMap<Int>,
    val endMargins: SideMap<Int>
) {

    /**
     * Only end margins are subtracted, on both ends of each axis; computed once on first use.
     */
    val innerSize by lazy {
        Dimensions(
            bounds.width - endMargins.getSide(Direction.Left) - endMargins.getSide(Direction.Right),
            bounds.height - endMargins.getSide(Direction.Top) - endMargins.getSide(Direction.Bottom),
            bounds.depth - endMargins.getSide(Direction.Back) - endMargins.getSide(Direction.Front)
        )
    }

    /**
     * Start plus end margin for one side.
     */
    fun totalMargin(direction: Direction) = startMargins.getSide(direction) + endMargins.getSide(direction)
}
