package app.gdx.util

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.particles.ParticleController
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.influencers.ModelInfluencer

/**
 * Returns the [ModelInfluencer] (if any) embedded in this
 * [ParticleEffect]'s first controller.
 */
fun ParticleEffect.findModelInfluencer(): ModelInfluencer? =
    (controllers.first() as ParticleController).influencers.firstNotNullOfOrNull {
        // as? skips influencers of other types; the first match wins.
        it as? ModelInfluencer
    }

/**
 * Replaces the model used by the [ModelInfluencer] embedded in this
 * [ParticleEffect]'s first controller.
 */
fun ParticleEffect.replaceModel(newModel: Model) {
    // Only the model at index 0 is replaced; without a ModelInfluencer nothing changes.
    findModelInfluencer()?.let { it.models.set(0, newModel) }
}

/**
 * Sets the diffuse-colour tint on the primary model of the
 * [ModelInfluencer] embedded in this [ParticleEffect].
 */
fun ParticleEffect.tintModel(color: Color) {
    // Only the first material of model 0 is tinted, and only when it already has a Diffuse
    // ColorAttribute; none is added.
    findModelInfluencer()?.let { influencer ->
        (influencer.models.get(0).materials.get(0).get(ColorAttribute.Diffuse) as? ColorAttribute)
            ?.color?.set(color)
    }
}
