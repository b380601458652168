/*
 * Six directions, where opposite() maps each to its pair: Front/Back, Left/Right, Top/Bottom.
 */
package app.model.voxel

enum class Direction {
    Front, Back, Left, Right, Top, Bottom;

    fun opposite(): Direction = when (this) {
        Front -> Back
        Back -> Front
        Left -> Right
        Right -> Left
        Top -> Bottom
        Bottom -> Top
    }
}
