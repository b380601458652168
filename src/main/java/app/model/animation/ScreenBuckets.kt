/*
 * Lists five screen resolutions, from smallest to largest, each paired with a drawable folder
 * name, in the form ResolutionFileResolver takes.
 */
package app.model.animation

import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver

private val buckets = arrayOf(
    ResolutionFileResolver.Resolution(360, 640, "drawable-mdpi"), //mdpi
    ResolutionFileResolver.Resolution(540, 960, "drawable-hdpi"), //hdpi
    ResolutionFileResolver.Resolution(720, 1280, "drawable-xhdpi"), //xhdpi
    ResolutionFileResolver.Resolution(1080, 1920, "drawable-xxhdpi"), //xxhdpi
    ResolutionFileResolver.Resolution(1440, 2560, "drawable-xxxhdpi")) //xxxhdpi

/**
 * Returns the shared array itself, not a copy.
 */
fun getBuckets() = buckets
