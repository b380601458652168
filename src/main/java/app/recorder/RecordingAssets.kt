package app.recorder

import app.model.animation.getBuckets
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver

/**
 * The recording screen's asset manager; files resolve through every entry of ScreenBuckets.buckets.
 */
internal class RecordingAssets : AssetManager(ResolutionFileResolver(
	InternalFileHandleResolver(), *getBuckets()))
