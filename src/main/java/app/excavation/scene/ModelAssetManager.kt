package app.excavation.scene

import app.model.animation.getBuckets
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver

/**
 * Every entry of getBuckets() is spread after InternalFileHandleResolver() into the base constructor argument.
 */
class ModelAssetManager : AssetManager(
      ResolutionFileResolver(
          InternalFileHandleResolver(),
          *getBuckets()
      )
)
