package app.recorder

import app.model.animation.ScreenBuckets
import engine.scene.AssetManager2
import engine.scene.render.setup.DefaultRenderOptions
import engine.scene.render.setup.RenderSetup

/**
 * Render setup with default options and every entry of ScreenBuckets.buckets passed as varargs.
 */
internal class TreasureScene : AssetManager2(RenderSetup(
	DefaultRenderOptions(), *ScreenBuckets.buckets))
