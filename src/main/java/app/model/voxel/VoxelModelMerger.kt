/*
 * Combines voxel models into one by writing later models' voxels into the first model's grid and
 * joining all palettes in order.
 */
package app.model.voxel

import com.badlogic.gdx.graphics.Color

object VoxelModelMerger {

    fun merge(models: List<VoxelModel>): VoxelModel {
        // An empty list throws NoSuchElementException here.
        val first = models.first()

        if (models.size == 1) {
            return first
        }

        val voxels = first.voxels
        val palette = ArrayList<Color>(models.sumBy { it.palette.size })

        // shifts the color indexes of every following model past the palettes already merged
        var offset = 0

        models.forEachIndexed { modelInd, model ->
            if (modelInd != 0) {
                model.voxels.forEachNonNull { x, y, z, voxel ->
                    voxel.colorIndex += offset
                    voxels.setIfInBounds(x, y, z, voxel)
                }
            }

            palette.addAll(model.palette)
            offset += model.palette.size
        }

        return VoxelModel(palette, first.size, voxels)
    }
}
