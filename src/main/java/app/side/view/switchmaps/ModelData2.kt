/*
 * Mutable holder for the voxel grid, vertex buffer, free list, hidden flags and bounds, filled in
 * before VoxelModel.create turns it into a model. Every lateinit field must be set before create
 * reads it.
 */
package app.side.view.switchmaps

import app.layout.FreeList
import app.side.switchmaps.Grid
import com.badlogic.gdx.math.collision.BoundingBox

class ModelData2 {

    lateinit var voxels: Grid<Voxel>
    lateinit var spacePool: FreeList
    lateinit var vertices: FloatArray
    var vertexCount: Int = 0
    lateinit var hidden: Grid<Boolean>
    var voxelCount: Int = 0
    lateinit var bounds: BoundingBox
}
