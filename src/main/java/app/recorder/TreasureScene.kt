package app.recorder

import app.model.animation.getBuckets
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver

/**
 * Render setup with default options and every entry of ScreenBuckets.buckets passed as varargs.
 */
internal class TreasureScene : AssetManager(ResolutionFileResolver(
	InternalFileHandleResolver(), *getBuckets()))
