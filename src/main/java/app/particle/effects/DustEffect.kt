package app.particle.effects

import app.model.BaseShadowRenderer
import app.model.FrameDeltaHolder
import app.util.ScreenMetrics
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Disposable

/**
 * A visual effect that simulates a dust cloud using a particle system.
 * The effect is based on a ParticleEffect from libGDX.
 * This effect is rendered in 2D space, typically as an overlay.
 *
 * @param sceneContext Provides clamped delta time for consistent animation.
 * @param settings Provides screen density metrics for scaling the effect.
 */
class DustEffect(
    private val sceneContext: FrameDeltaHolder,
    private val settings: ScreenMetrics,
) : Disposable {

    private lateinit var effect: ParticleEffect // The particle effect to be rendered.

    private lateinit var batch: SpriteBatch // SpriteBatch for rendering 2D graphics.

    private lateinit var assets: AssetManager // Asset manager to load the particle effect file.

    private lateinit var envController: BaseShadowRenderer // Provides access to screen dimensions.


    /**
     * Initializes the effect with necessary dependencies.
     * @param assets The AssetManager for loading the particle effect.
     * @param envController Controller for accessing screen dimensions.
     */
    fun init(assets: AssetManager, envController: BaseShadowRenderer) {
        this.assets = assets
        this.envController = envController

        // Create a SpriteBatch for rendering.
        batch = SpriteBatch(1)
        // Load the particle effect from a file.
        assets.load("excavation/dust/dust_effect.p", ParticleEffect::class.java)
    }

    /**
     * Renders the particle effect on the screen.
     */
    fun render() {
        // Needs init and then configureEffect first; until then effect is unset and this throws.
        batch.begin()
        effect.draw(batch, sceneContext.getClampedDeltaTime())
        batch.end()
    }

    /**
     * Disposes of resources used by the effect to free memory.
     */
    override fun dispose() {
        // Either field may still be unset if init or configureEffect never ran, and reading an
        // unset lateinit property would throw.
        if (::effect.isInitialized) effect.dispose()
        if (::batch.isInitialized) batch.dispose()
    }

    /**
     * Configures the particle effect's position and emitter properties.
     * This method should be called after the effect has been loaded from assets.
     */
    fun configureEffect() {
        // Retrieve the loaded particle effect.
        effect = assets.get("excavation/dust/dust_effect.p", ParticleEffect::class.java)

        // Centre the effect horizontally within the upper half of the screen.
        val w = envController.screenWidth
        val h = envController.screenHeight
        val halfWidth = w * 0.5f
        val halfHeight = h * 0.5f

        // Works out to three quarters of the height: with h = 1000, 1000 - 500 = 500, plus 500 / 2
        // gives y = 750.
        val yRelativeToTop = h - halfHeight
        effect.setPosition(halfWidth, yRelativeToTop + halfHeight / 2)

        // Spread the emitter over the screen and scale it based on screen density.
        val emitter = effect.emitters.first()
        emitter.spawnWidth.setHigh(w.toFloat())
        emitter.spawnHeight.setHigh(halfHeight)
        emitter.velocity.scale(settings.density)
        // Scale particle size based on screen density for different resolutions.
        val value = 5 * settings.density
        emitter.xScale.setHigh(0.75f * value, 1.25f * value)
        emitter.yScale.setHigh(0.75f * value, 1.25f * value)

        // Start the particle emission and update the effect to its initial state.
        effect.start()
        // Advances the simulation by ten seconds before the first draw, so the cloud appears
        // already spread out instead of building up from nothing.
        effect.update(10.0f)
    }
}
