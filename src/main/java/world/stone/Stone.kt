/*
 * Describes one stone by its bounds and a mesh range, and works out from the bounds which side
 * faces the viewer. isLeft picks the face direction, and faceCenter and the half box used by the
 * ray test both follow it. All three are computed once, on first use.
 */
package world.stone

import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.math.collision.Ray

data class Stone(
    val id: String,
    val bounds: BoundingBox,
    val meshOffset: Int,
    val meshSize: Int
) {

    /**
     * Example: min (0,0,0) and max (2,4,6) give a depth of 6 over a width of 2, so the stone is
     * left, its face center is (2,2,3) and its half box starts at x = 1.
     */
    val isLeft: Boolean by lazy {
        bounds.depth > bounds.width
    }

    // Bounds cut to the half towards the visible face: along x for left stones, along z otherwise.
    private val visibleHalfBounds: BoundingBox by lazy {
        BoundingBox(bounds).apply {
            if (isLeft) {
                min.x = min.x + (max.x - min.x) / 2
            } else {
                min.z = min.z + (max.z - min.z) / 2
            }
        }
    }
    val faceCenter: Vector3 by lazy {
        val half = 2f
        when {
            isLeft -> Vector3(
                bounds.max.x,
                bounds.min.y + (bounds.max.y - bounds.min.y) / half,
                bounds.min.z + (bounds.max.z - bounds.min.z) / half
            )
            else -> Vector3(
                bounds.min.x + (bounds.max.x - bounds.min.x) / half,
                bounds.min.y + (bounds.max.y - bounds.min.y) / half,
                bounds.max.z
            )
        }
    }

    fun intersects(rc: Ray, position: Vector3) =
        Intersector.intersectRayBounds(rc, visibleHalfBounds, position)

    companion object
}
