/*
 * Stores one value per cube face and lets callers read or write it by Direction, as Voxel does
 * with its face quads.
 */
package app.side.view.switchmaps

import app.model.voxel.Direction

class SideMap<T : Any> {

    /**
     * Each face is lateinit, so reading a face before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var left : T
    lateinit var right : T
    lateinit var front : T
    lateinit var back : T
    lateinit var top : T
    lateinit var bottom : T

    /**
     * The when has no else branch, so it must cover every Direction; a new direction has to be
     * added here and in set.
     */
    operator fun get(side: Direction) : T {
        return when (side) {
            Direction.Left -> left
            Direction.Right -> right
            Direction.Front -> front
            Direction.Back -> back
            Direction.Top -> top
            Direction.Bottom -> bottom
        }
    }

    operator fun set(side: Direction, value: T) {
        when (side) {
            Direction.Left -> left = value
            Direction.Right -> right = value
            Direction.Front -> front = value
            Direction.Back -> back = value
            Direction.Top -> top = value
            Direction.Bottom -> bottom = value
        }
    }
}
