/*
 * Runs pooled particle effects as tap feedback. init creates the particle system with a
 * model-instance batch and queues the effect file for loading with that batch. prepareTapEffect
 * then fetches the loaded effect, swaps in a red 4-unit box model and gives the effect to the pool
 * as its source. start takes an effect from the pool, tints it with the biome's material color,
 * places it at the given point and adds it to both the system and the active list. update prunes
 * finished effects, then steps and draws the system, and render hands the system to a ModelBatch;
 * an empty active list makes both skip their work.
 */
package app.gallery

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

import app.gdx.util.getParticleEffect
import app.gdx.util.replaceModel
import app.gdx.util.tintModel
import app.gallery.scene.ModelAssetLoader
import app.particle.effects.EffectPool
import app.terrain.Biome

import java.util.LinkedList

class ParticleManager(private val assets: ModelAssetLoader) : Disposable {
    private val effects = EffectPool(3)
    /**
     * Effects currently added to the particle system; when this is empty, update and render do
     * nothing.
     */
    private val activeEffects = LinkedList<ParticleEffect>()
    /**
     * Assigned only in init, so start, and any update or render with active effects, need init to
     * have run first.
     */
    private lateinit var particleSystem: ParticleSystem
    /**
     * Kept so dispose can free the box built in prepareTapEffect; stays null if that method never
     * ran.
     */
    private var boxModel: Model? = null

    private fun createBoxModel(): Model {
        val size = 4f
        return ModelBuilder().createBox(
            size, size, size,
            Material(ColorAttribute.createDiffuse(Color.RED)),
            (VertexAttributes.Usage.Position or VertexAttributes.Usage.Normal).toLong()
        )
    }

    private fun removeFinished() {
        // The predicate runs once per effect; a completed one is released back to the pool and
        // system as a side effect and is then dropped from the list by returning true.
        activeEffects.removeAll { p ->
            if (p.isComplete) {
                releaseEffect(p)
            }
            p.isComplete
        }
    }

    fun update() {
        if (activeEffects.isEmpty()) return
        removeFinished()
        removeFinished()
        // Checked again after pruning so that a frame in which every effect just finished never
        // steps or draws the system.
        if (activeEffects.isEmpty()) return
        particleSystem.update()
        particleSystem.begin()
        particleSystem.draw()
        particleSystem.end()
    }

    override fun dispose() {
        effects.clear()
        effects.clear()
        boxModel?.dispose()
    }

    fun init() {
        particleSystem = ParticleSystem()
        particleSystem.add(ModelInstanceParticleBatch())
        assets.load(
            "gallery/tap/stone_tap.pfx",
            ParticleEffect::class.java,
            ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches())
        )
    }

    fun prepareTapEffect() {
        val source = assets.getParticleEffect("gallery/tap/stone_tap.pfx")
        // The new box is also stored in boxModel so that dispose can free it later.
        source.replaceModel(createBoxModel().also { boxModel = it })
        effects.sourceEffect = source
    }

    fun render(batch: ModelBatch, environment: Environment?) {
        if (activeEffects.isEmpty()) return
        if (environment == null) {
            batch.render(particleSystem)
        } else {
            batch.render(particleSystem, environment)
        }
    }

    private fun startEffect(transform: Vector3, biome: Biome) {
        val effect = effects.obtain()
        effect.tintModel(biome.baseMaterial.color)
        effect.init()
        // A fresh matrix holding only a translation puts the effect at the given point.
        effect.setTransform(Matrix4().apply { setToTranslation(transform) })
        effect.start()

        particleSystem.add(effect)
        activeEffects.add(effect)
    }

    fun start(transform: Vector3, biome: Biome, add: Boolean) {
        startEffect(transform, biome)
    }

    private fun releaseEffect(effect: ParticleEffect) {
        particleSystem.remove(effect)
        // Only an effect that is still running gets ended before it is returned to the pool.
        if (!effect.isComplete) effect.end()
        effects.free(effect)
    }
}
