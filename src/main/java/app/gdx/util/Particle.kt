package app.gdx.util

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.particles.ParticleController
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.influencers.ColorInfluencer
import timber.log.Timber

/**
 * Sets the RGB of the first colour of the first controller's [ColorInfluencer.Single].
 * Does nothing if there is no such influencer.
 */
fun ParticleEffect.setParticleColor(color: Color) {
    // Index 0 is read outside the try, so an effect with no controllers throws here.
    val influencer = (controllers.get(0) as ParticleController).influencers
        ?.filterIsInstance<ColorInfluencer.Single>()
        ?.firstOrNull()
    // Only indices 0 to 2 are written; alpha and later entries stay as they were.
    try {
        influencer?.colorValue?.colors?.set(0, color.r)
        influencer?.colorValue?.colors?.set(1, color.g)
        influencer?.colorValue?.colors?.set(2, color.b)
    } catch (e: Exception) { Timber.e(e) }
}
