/*
 * Value holding the grid coordinates of a hit voxel and the face that was hit.
 */
package voxel.pick

import app.model.voxel.Direction
import app.side.switchmaps.Point3

data class Intersection(val xyz: Point3, val face: Direction)
