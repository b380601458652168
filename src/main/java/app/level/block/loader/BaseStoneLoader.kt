/*
 * Loads model data by passing it to a G3dModelLoader, so subclasses only supply the sync step that
 * builds their own model type. The base also sets the loader's default parameters at construction
 * and gives subclasses a warning helper for node transforms they do not apply.
 */
package app.level.block.loader

import timber.log.Timber
import app.gdx.util.defaultTextureDescriptor
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.assets.loaders.ModelLoader
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import com.badlogic.gdx.graphics.g3d.model.data.ModelData
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode

abstract class BaseStoneLoader(
        resolver: FileHandleResolver,
        private val g3dModelLoader: G3dModelLoader
) : ModelLoader<ModelLoader.ModelParameters>(resolver) {

    override fun loadModelData(fileHandle: FileHandle, parameters: ModelLoader.ModelParameters?): ModelData {
        return g3dModelLoader.loadModelData(fileHandle, parameters)
    }

    /**
     * Only scale and rotation are checked; a translation on the node passes without a warning.
     */
    protected fun logUnsupportedTransforms(node: ModelNode) {
        node.scale?.run {
            Timber.w("Node ${node.id} has scale!")
        }
        node.rotation?.run {
            Timber.w("Node ${node.id} has rotation!")
        }
    }

    init {
        defaultParameters = defaultTextureDescriptor()
    }
}
