/*
 * Voxel model: a colour palette, dimensions and a grid of voxels whose colorIndex points into the
 * palette.
 */
package app.model.voxel

import app.side.switchmaps.Grid
import com.badlogic.gdx.graphics.Color

class VoxelModel(val palette: ArrayList<Color>, val size: Dimensions, val voxels: Grid<RawVoxel>) {
    data class RawVoxel(val x: Int, val y: Int, val z: Int, var colorIndex: Int)
}
