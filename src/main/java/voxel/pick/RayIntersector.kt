/*
 * Finds the voxel face a ray reaches first, working in the model's local space. intersect moves
 * the ray by the inverse of the model's first node transform. It then asks pickXRange, pickYRange
 * and pickZRange for an iteration order on each axis. Finally it walks every cell in that order,
 * testing the faces of voxels with a filled side and keeping the hit whose voxel position has the
 * smallest squared distance to the ray origin. The three pick methods apply one sampling rule to
 * different axes. The only shared state is the scratch matrix, which is reused on every call.
 */
package voxel.pick

import app.gdx.util.firstNode
import app.model.voxel.Direction
import app.side.switchmaps.Grid
import app.side.switchmaps.Point3
import app.side.view.switchmaps.Voxel
import app.side.view.switchmaps.VoxelModel
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import kotlin.ranges.IntProgression

class RayIntersector {
    /**
     * Scratch matrix that holds the inverse model transform, then the same inverse with its
     * translation removed.
     */
    private val transform = Matrix4()

    /**
     * Returns null when no face with a vertex slot is crossed by the ray; otherwise returns the
     * grid coordinates of the nearest hit voxel and the side that was hit.
     */
    fun intersect(ray: Ray, model: VoxelModel): Intersection? {
        // Bring the ray into the model's local space
        transform.set(model.instance.firstNode.localTransform)
        // Inverting the node's local transform maps world-space points into the space that voxel
        // positions and face quads are compared in below.
        transform.inv()
        val localRay = Ray(ray.origin, ray.direction)
        localRay.origin.mul(transform)
        // Dropping the translation before transforming the direction keeps it a pure direction; a
        // translated direction vector would point somewhere else.
        transform.setTranslation(Vector3.Zero)
        localRay.direction.mul(transform)
        // The range order only changes which voxels get face-tested: visiting nearer cells first
        // lets the distance check below skip farther ones.
        val xRange = pickXRange(localRay, model.cells)
        val yRange = pickYRange(localRay, model.cells)
        val zRange = pickZRange(localRay, model.cells)
        var closestPoint: Point3? = null
        var closestFace: Direction? = null
        // 0 doubles as "nothing found yet"; after the first hit it holds the best squared
        // distance.
        var closestDist = 0f
        xRange
            .forEach { x -> yRange
                .forEach { y -> zRange
                    .forEach { z ->
                        val voxel = model.cells[x, y, z]
                        if (voxel?.hasFilledSide() == true) {
                            // The squared distance to the voxel's position, not to the hit point
                            // on the face, decides which voxel is nearest.
                            val dist = localRay.origin.dst2(voxel.position)
                            // Voxels farther than the current best are skipped without face tests;
                            // because of <=, a voxel at the same distance that is visited later
                            // replaces the earlier one.
                            if (closestDist == 0f || dist <= closestDist) {
                                // Sides are tried in Direction.values() order and the first face
                                // that has a vertex slot and is crossed by the ray is recorded, so
                                // one side per voxel is kept.
                                for (side in Direction.values()) {
                                    val quad = voxel.sides[side]
                                    if (quad.hasIndex() && quad.intersects(localRay)) {
                                        closestPoint = voxel.coordinates
                                        closestFace = side
                                        closestDist = dist
                                        break
                                    }
                                }
                            }
                        }
                    } }
            }
        // closestFace is assigned together with closestPoint, so it is non-null whenever a point
        // was found.
        val point = closestPoint ?: return null
        return Intersection(point, closestFace!!)
    }

    // Chooses the x iteration order from the ray origin's distances to the first two voxels found along x
    private fun pickXRange(ray: Ray, voxels: Grid<Voxel>): IntProgression {
        // Only the upper halves of depth and height are sampled, row by row, until some x row
        // holds two non-null voxels.
        halfRange(voxels.depth)
            .forEach { z -> halfRange(voxels.height)
                .forEach { y ->
                    var closestSide: Voxel? = null
                    // Scans x from width / 2 upward: width 8 gives x = 4..7, and width 1 gives
                    // only x = 0.
                    halfRange(voxels.width)
                        .forEach { x ->
                            val candidate = voxels[x, y, z]
                            if (candidate == null) {
                                // The labelled return only skips this x; the plain returns below
                                // leave pickXRange at once because forEach is inline.
                                return@forEach
                            }

                            if (closestSide == null) {
                                closestSide = candidate
                            } else {
                                val oldPosition = closestSide!!.position
                                val newPosition = candidate.position
                                val oldDist = ray.origin.dst2(oldPosition.x, oldPosition.y, oldPosition.z)
                                val newDist = ray.origin.dst2(newPosition.x, newPosition.y, newPosition.z)

                                // If the later-scanned voxel (higher x) is farther from the
                                // origin, xRange is chosen; a tie or a nearer voxel gives
                                // reversedXRange. For example, voxels at x = 4 and 5 with an
                                // origin at x = -10 have distances that grow with x, so xRange is
                                // returned.
                                if (newDist > oldDist) {
                                    return voxels.xRange
                                } else {
                                    return voxels.reversedXRange
                                }
                            }
                        }
                } }
        // Reached when no sampled row has two voxels, which includes grids with an empty
        // dimension.
        return voxels.reversedXRange
    }

    // Chooses the y iteration order from the ray origin's distances to the first two voxels found along y
    private fun pickYRange(ray: Ray, voxels: Grid<Voxel>): IntProgression {
        // Same rule as pickXRange, sampling the upper halves of width and depth and comparing the
        // first two voxels found up a y column.
        halfRange(voxels.width)
            .forEach { x -> halfRange(voxels.depth)
                .forEach { z ->
                    var closestSide: Voxel? = null
                    halfRange(voxels.height)
                        .forEach { y ->
                            val candidate = voxels[x, y, z]
                            if (candidate == null) {
                                return@forEach
                            }

                            if (closestSide == null) {
                                closestSide = candidate
                            } else {
                                val oldPosition = closestSide!!.position
                                val newPosition = candidate.position
                                val oldDist = ray.origin.dst2(oldPosition.x, oldPosition.y, oldPosition.z)
                                val newDist = ray.origin.dst2(newPosition.x, newPosition.y, newPosition.z)

                                // A farther higher-y voxel selects yRange; a tie or a nearer one
                                // selects reversedYRange.
                                if (newDist > oldDist) {
                                    return voxels.yRange
                                } else {
                                    return voxels.reversedYRange
                                }
                            }
                        }
                } }
        // Fallback when no sampled column holds two voxels.
        return voxels.reversedYRange
    }

    // Chooses the z iteration order from the ray origin's distances to the first two voxels found along z
    private fun pickZRange(ray: Ray, voxels: Grid<Voxel>): IntProgression {
        // Same rule on z, sampling the upper halves of width and height.
        halfRange(voxels.width)
            .forEach { x -> halfRange(voxels.height)
                .forEach { y ->
                    var closestSide: Voxel? = null
                    halfRange(voxels.depth)
                        .forEach { z ->
                            val candidate = voxels[x, y, z]
                            if (candidate == null) {
                                return@forEach
                            }

                            if (closestSide == null) {
                                closestSide = candidate
                            } else {
                                val oldPosition = closestSide!!.position
                                val newPosition = candidate.position
                                val oldDist = ray.origin.dst2(oldPosition.x, oldPosition.y, oldPosition.z)
                                val newDist = ray.origin.dst2(newPosition.x, newPosition.y, newPosition.z)

                                // A farther higher-z voxel selects zRange; otherwise
                                // reversedZRange.
                                if (newDist > oldDist) {
                                    return voxels.zRange
                                } else {
                                    return voxels.reversedZRange
                                }
                            }
                        }
                } }
        // Fallback when no sampled line holds two voxels.
        return voxels.reversedZRange
    }

    /**
     * Indices run from i / 2 (integer division) up to i - 1: 7 gives 3..6, and 0 gives an empty
     * range.
     */
    private fun halfRange(i: Int): IntProgression {
        return (i / 2) until i
    }
}
