/*
 * A base class for objects in the gallery scene. It exposes the owning screen's assets, lighting
 * scene, camera, camera controller and particle system through getters that read the owner on
 * every access. Every lifecycle and rendering hook has an empty body by default. Subclasses
 * override only the hooks they need, and their calls to super do nothing.
 */
package app.gallery.scene2

import app.excavation.ExcavationState
import app.gallery.camera.CameraController
import com.studio.game.gallery.gdx.GalleryScreen
import app.gallery.scene.ModelAssetLoader
import app.scene.lighting.LightingScene
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem

abstract class SceneObject(protected val owner: GalleryScreen) {
    /**
     * These are getters rather than stored values, so each access sees what the owner holds at
     * that moment.
     */
    protected val assets: ModelAssetLoader get() = owner.assets
    protected val screen: LightingScene get() = owner.envController
    protected val camera: Camera get() = screen.camera

    protected val cameraController: CameraController get() = owner.inputProcessor
    protected val particles: ParticleSystem get() = owner.particleSystem

    open fun loadAssets() {

    }

    open fun animate() {

    }

    open fun draw() {

    }

    open fun render(batch: ModelBatch, environment: Environment? = null) {

    }

    open fun create() {

    }


    open fun onEvent(event: ExcavationState?) {

    }

    open fun onShow() {

    }

    open fun onHide() {

    }

    open fun setLayers(layers: List<Treasure>) {

    }

    open fun setActive(active: Boolean) {

    }

    open fun onPause() {

    }

    open fun setUnlocked(unlocked: Boolean) {

    }

    open fun drawOverlay() {

    }

    open fun dispose2() {

    }

    /**
     * This is a switch for turning the entire scene object on or off.
     */
    private val enabled: Boolean = true

    /**
     * enabled is fixed at true, so this is true unless a subclass overrides it.
     */
    open val isEnabled: Boolean get() = enabled
}
