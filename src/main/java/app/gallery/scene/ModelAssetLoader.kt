/*
 * Extends libGDX's AssetManager so that every path is resolved per resolution bucket from
 * getBuckets, and adds loaders for StoneCatalog and for the .g3dbx and .g3djx model suffixes.
 */
package app.gallery.scene

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver
import app.level.block.loader.BlockModelLoader
import app.level.block.loader.StoneLoader
import app.model.animation.getBuckets
import app.treasure.TreasureRepository
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import world.stone.StoneCatalog

class ModelAssetLoader(treasureRepository: TreasureRepository) : AssetManager(ResolutionFileResolver(InternalFileHandleResolver(), *getBuckets())) {

    init {
        // The superclass constructor has already registered the stock .g3db and .g3dj model
        // loaders; the new loaders delegate to them, and the cast throws if either one is missing.
        val G3dbModelLoader = super.getLoader(Model::class.java, ".g3db") as G3dModelLoader
        val G3djModelLoader = super.getLoader(Model::class.java, ".g3dj") as G3dModelLoader

        setLoader(StoneCatalog::class.java, BlockModelLoader(fileHandleResolver, G3dbModelLoader, treasureRepository))
        setLoader(Model::class.java, ".g3dbx", StoneLoader(fileHandleResolver, G3dbModelLoader))
        setLoader(Model::class.java, ".g3djx", StoneLoader(fileHandleResolver, G3djModelLoader))
    }
}
