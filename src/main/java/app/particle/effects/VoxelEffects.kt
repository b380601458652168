package app.particle.effects

import app.side.view.switchmaps.Voxel
import app.gdx.util.getParticleEffect
import app.gdx.util.replaceModel
import app.gdx.util.tintModel
import app.model.FpsCounter
import app.model.FrameDeltaHolder
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem
import com.badlogic.gdx.graphics.g3d.particles.batches.ModelInstanceParticleBatch
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min

/**
 * Manages the lifecycle and rendering of voxel-based particle effects.
 * This class uses a ParticleSystem to render a large number of 3D model instances
 * efficiently, handling pooling, positioning, and rendering of voxels.
 *
 * @param clock Provides delta time for effect updates.
 * @param fpsCounter Monitors FPS to dynamically adjust effect quality.
 */
class VoxelEffects(
    private val clock: FrameDeltaHolder,
    private val fpsCounter: FpsCounter,
) : Disposable {

    private lateinit var particleSystem: ParticleSystem
    private lateinit var assets: AssetManager
    private var boxModel: Model? = null

    private var elapsedTime = 0f
    private var lastRate = 0
    /**
     * Holds at most 100 freed instances, while maxActive stays at or below 70.
     */
    private val effectPool = EffectPool(100) // Pool to recycle particle effect instances.
    private val activeEffects = LinkedList<ParticleEffect>() // Tracks currently active effects.
    private val transform = Matrix4()
    private val tmpVector = Vector3()
    /**
     * Kept between 5 and 70 by adjustMaxActive, which moves it in steps of 5.
     */
    private var maxActive = 10 // Max number of concurrent effects, adjusted based on performance.

    /**
     * Updates and draws the particle system.
     */
    fun begin() {
        // Returning early also skips adjustMaxActive, so elapsedTime does not grow while nothing
        // is active.
        if (activeEffects.isEmpty()) {
            // Do not perform particle operations if there are no active effects.
            return
        }

        adjustMaxActive()
        trimActive()

        particleSystem.update(clock.getClampedDeltaTime())
        particleSystem.begin()
        particleSystem.draw()
        particleSystem.end()
    }

    /**
     * Clears the pool of particle effects and releases the box model.
     */
    override fun dispose() {
        effectPool.clear()
        boxModel?.dispose()
    }

    /**
     * Releases effects that have completed.
     */
    fun end() {
        if (activeEffects.isEmpty()) {
            // Do not perform particle operations if there are no active effects.
            return
        }

        // Remove and free completed effects from the active list and particle system.
        activeEffects.removeAll {
            // The effect is released while the predicate runs, and the returned flag is what
            // removes it from the list.
            if (it.isComplete) releaseEffect(it)
            it.isComplete
        }
    }

    /**
     * Loads the particle effect template from assets.
     * @param assets The AssetManager to use for loading.
     */
    fun load(assets: AssetManager) {
        this.assets = assets
        // Use ModelInstanceParticleBatch for rendering 3D models as particles.
        particleSystem = ParticleSystem()
        val modelInstanceBatch = ModelInstanceParticleBatch()
        // The batch must be in the system before the load call, because its batches are handed to
        // the loader for the effect to bind to.
        particleSystem.add(modelInstanceBatch)

        // Load the effect template, passing the system's batches to the loader.
        assets.load(
            "excavation/voxel/voxel.pfx",
            ParticleEffect::class.java,
            ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.batches)
        )
    }

    /**
     * Sets up the template effect from the loaded asset and initializes the pool.
     * Assigns a model to the effect and sets it as the source for the object pool.
     */
    fun addTemplate() {
        // Must run after the asset has finished loading and before the first emit, since the pool
        // copies sourceEffect for every new instance.
        val source: ParticleEffect = assets.getParticleEffect("excavation/voxel/voxel.pfx")
        source.replaceModel(createBoxModel().also { boxModel = it })
        effectPool.sourceEffect = source
    }

    /**
     * Creates and activates new particle effects at the specified positions.
     * This function is called when voxels are removed from an object.
     * It handles pooling, configuration, and adding the effect to the system.
     *
     * @param affected A list of Voxels whose removal triggered the effect.
     * @param m The transformation matrix of the parent model, used to position the effects correctly.
     */
    fun emit(affected: List<Voxel>, m: Matrix4) {
        adjustMaxActive()

        // If the number of active effects exceeds the maximum, remove enough old effects to make space.
        while (activeEffects.isNotEmpty() && affected.size / 3 + activeEffects.size > maxActive) {
            // The list is kept in spawn order, so removeFirst always frees the oldest effect.
            releaseEffect(activeEffects.removeFirst())
        }

        // A single voxel always gets an effect. Larger lists use indices 0, 3, 6 and so on, and an
        // empty list spawns nothing.
        if (affected.size == 1) {
            spawnEffect(affected.first(), m)
        } else {
            affected
                .asSequence()
                .filterIndexed { index, _ ->
                    // Create a new effect every third element to optimize for performance.
                    (index % 3 == 0)
                }
                .forEach { spawnEffect(it, m) }
        }
    }

    /**
     * Obtains a new particle effect instance from the pool and sets it up.
     * This function is called when a voxel is removed from an object.
     * It retrieves an effect from the `effectPool`, positions it in the world,
     * and adds it to the particle system for rendering.
     *
     * @param voxel The specific voxel that was removed, providing its color and position.
     * @param m The transformation matrix of the parent model, used to position the effect correctly.
     */
    private fun spawnEffect(voxel: Voxel, m: Matrix4) {
        val effect = effectPool.obtain()
        effect.tintModel(voxel.getColor())
        effect.init()

        // Calculate the final world position by transforming the model-local voxel position
        // with the model's transformation matrix.
        tmpVector.set(voxel.position)
        tmpVector.mul(m)

        // Create the final transformation matrix for the effect.
        transform.idt() // Reset to identity matrix.
        transform.setToTranslation(tmpVector) // Set the translation.
        m.getScale(tmpVector)
        transform.scale(tmpVector.x, tmpVector.y, tmpVector.z) // Apply local scale.

        effect.setTransform(transform)
        effect.start()

        // Add the configured effect to the particle system for rendering and track it as active.
        particleSystem.add(effect)
        activeEffects.add(effect)
    }

    /**
     * Renders all active particle effects using the provided model batch.
     */
    fun render(batch: ModelBatch, environment: Environment? = null) {
        // Do not perform rendering if there are no active effects.
        if (activeEffects.isEmpty()) {
            return
        }

        if (environment != null) {
            // Render with environment if provided, otherwise just render the particle system.
            batch.render(particleSystem, environment)
        } else {
            // Render the particle system without an environment.
            batch.render(particleSystem)
        }
    }

    /**
     * Returns an active effect back to the pool for reuse.
     */
    private fun releaseEffect(effect: ParticleEffect) {
        // Taken out of the system first so that a pooled instance is no longer updated or drawn.
        particleSystem.remove(effect)
        // Only a running effect needs end; a complete one has already finished.
        if (!effect.isComplete) {
            effect.end()
        }
        effectPool.free(effect)
    }

    /**
     * Creates the model for the voxel particles.
     */
    private fun createBoxModel(): Model {
        return ModelBuilder().createBox(
            size, size, size, Material(
                ColorAttribute.createDiffuse(Color.RED)
            ), (VertexAttributes.Usage.Position or VertexAttributes.Usage.Normal).toLong()
        )
    }

    private fun adjustMaxActive() {
        // Dynamically adjust the maximum number of active effects based on FPS.
        val rate = fpsCounter.getFps()
        elapsedTime += clock.getDeltaTime()

        // Only adjust the rate every second or if FPS has changed.
        if (elapsedTime < 1f && lastRate == rate) {
            return
        }

        // The limit grows only when the list is exactly full. At 40 FPS a limit of 10 drops to 5
        // and then stays at the floor of 5.
        lastRate = rate
        elapsedTime = 0f

        // If FPS is below 55, decrease the max active effects; otherwise, increase it.
        if (rate < 55) maxActive -= 5 else if (activeEffects.size == maxActive) maxActive += 5

        maxActive = min(70, max(5, maxActive)) // Clamp the value between 5 and 70.
    }

    /**
     * Removes the oldest active effects if the current count exceeds the maximum allowed.
     */
    private fun trimActive() {
        // Remove old effects if the current number exceeds the maximum limit.
        while (activeEffects.size > maxActive) {
            releaseEffect(activeEffects.removeFirst())
        }
    }

    private companion object {
        // Fixed size for each voxel particle.
        const val size = 1f
    }
}
