package app.particle.effects

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.utils.Pool

/**
 * A custom implementation of Pool to manage a pool of particle effects.
 * This pool is initialized with a specific ParticleEffect instance to clone.
 *
 * @param size The initial capacity and maximum size of the pool.
 */
class EffectPool(size: Int) : Pool<ParticleEffect>(size, size) {
    /**
     * The template particle effect that will be cloned to create new instances.
     * This must be set before the pool is first used.
     */
    lateinit var sourceEffect: ParticleEffect

    /**
     * Overrides the factory method to create new objects.
     * When the pool needs a new object, it calls this method.
     *
     * @return A new, independent copy of the source particle effect.
     */
    override fun newObject(): ParticleEffect {
        // Create and return a new copy of the template effect.
        return sourceEffect.copy()
    }
}
