/*
 * Holds a list of model data alongside a list of string ids.
 */
package app.level.block.loader

import com.badlogic.gdx.graphics.g3d.model.data.ModelData

class StoneLoadData(
        val data: List<ModelData>,
        val ids: List<String>
)
