/*
 * Shows a single terrain tile as a separate animated model and tracks its mode in state. In Pulse,
 * the tile loops a scale pulse. In Focus, it shakes and then moves toward a fixed x/z point while
 * doubling in size. showTile uses TerrainPartModeler to take the tile out of the shared mesh,
 * places the new instance at the tile's center and attaches shake, focus and pulse animations.
 * reset disposes that model and returns to Idle. update advances the controller with the screen's
 * clamped frame delta, and render draws the instance when one exists.
 */
package app.gallery

import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array

import com.studio.game.gallery.gdx.GalleryScreen
import app.gdx.util.firstNode
import app.gdx.util.renderModel
import app.model.SmoothAnimationController
import app.model.animation.createAnimation
import app.model.animation.KeyframeSampler
import app.model.animation.NoOpAnimationListener
import world.stone.Stone
import world.stone.StoneSection

class TileFocus(private val context: GalleryScreen) {
    private val terrainModeler = TerrainPartModeler()

    private var model: Model? = null
    private var instance: ModelInstance? = null
    private var tile: Stone? = null
    private var tilePart: StoneSection? = null
    private var animController: SmoothAnimationController? = null
    /**
     * Id of the last tile passed to focusTile; pulseTile treats that tile as one not to pulse.
     * reset leaves it unchanged.
     */
    private var focusedId: String? = null
    private var state = FocusState.Idle

    fun render(batch: ModelBatch, environment: Environment?) {
        instance?.let { batch.renderModel(it, environment) }
    }

    /**
     * Only acts while pulsing: it writes the tile's vertices back into the terrain, disposes the
     * model and leaves state Idle.
     */
    fun restartPulse() {
        if (state != FocusState.Pulse) return
        reset(restoreColor = true)
    }

    fun update() {
        animController?.update(context.frameDeltaHolder.getClampedDeltaTime())
    }

    private fun createShakeAnimation(instance: ModelInstance): Animation {
        val duration = 0.2f
        val sampler = KeyframeSampler()
        val translationStart = Vector3()
        val translationEnd = Vector3(0f, 1f, 0f)
        return createAnimation(instance, "shake", duration) {
            val translation = Array<NodeKeyframe<Vector3>>()
            // The two samples form an up-and-back bob: rest to 1 unit up on y over the first 0.1
            // s, then back to rest from 0.1 s to 0.2 s.
            sampler.sampleKeyframes(translation, translationStart, translationEnd, duration / 2f, 0f, Interpolation.linear)
            sampler.sampleKeyframes(translation, translationEnd, translationStart, duration / 2f, duration / 2f, Interpolation.linear)
            this.translation = translation
        }
    }

    private fun createPulseAnimation(instance: ModelInstance): Animation {
        val duration = 0.2f
        // One loop lasts 0.2 + 0.4 + 1.5 = 1.9 s: 0.2 s to grow to 1.1, 0.4 s to shrink back, and
        // a hold at scale 1 that the final keyframe at 1.9 s pins down.
        val totalDuration = 2 * duration + 1.5f
        val sampler = KeyframeSampler()
        val scaleStart = Vector3(1f, 1f, 1f)
        val scaleEnd = Vector3(1.1f, 1.1f, 1.1f)
        return createAnimation(instance, "pulse", totalDuration) {
            val scale = Array<NodeKeyframe<Vector3>>()
            sampler.sampleKeyframes(scale, scaleStart, scaleEnd, duration, 0f, Interpolation.sine)
            sampler.sampleKeyframes(scale, scaleEnd, scaleStart, 2 * duration, duration, Interpolation.sineOut)
            scale.add(NodeKeyframe(totalDuration, scaleStart))
            this.scaling = scale
        }
    }

    private fun createFocusAnimation(instance: ModelInstance): Animation {
        val currTranslation = Vector3()
        instance.transform.getTranslation(currTranslation)
        // The target height goes through the input processor's clamp, while x and z are fixed at
        // 20.
        val y = context.inputProcessor.clampY(currTranslation.y)
        val translationVector = Vector3(20f, y, 20f)
        // Keyframes hold offsets from the current position. An instance at (5, 3, 5) whose y
        // clamps to 3 moves by (15, 0, 15).
        translationVector.sub(currTranslation)
        val sampler = KeyframeSampler()
        val duration = 0.4f
        return createAnimation(instance, "focus", duration) {
            val translation = Array<NodeKeyframe<Vector3>>()
            sampler.sampleKeyframes(translation, Vector3(), translationVector, duration, 0f, Interpolation.swingOut)
            this.translation = translation

            val scale = Array<NodeKeyframe<Vector3>>()
            sampler.sampleKeyframes(scale, Vector3(1f, 1f, 1f), Vector3(2f, 2f, 2f), duration, 0f, Interpolation.slowFast)
            this.scaling = scale
        }
    }

    private fun attachAnimations(instance: ModelInstance) {
        instance.animations.add(createShakeAnimation(instance))
        instance.animations.add(createFocusAnimation(instance))
        instance.animations.add(createPulseAnimation(instance))
        animController = SmoothAnimationController(instance!!)
    }

    private fun showTile(tile: Stone, tilePart: StoneSection) {
        // A model already built for the same tile id is reused, and only the controller is
        // recreated.
        val wasVisible = model != null && this.tile?.id == tile.id
        if (!wasVisible) {
            // The previous tile's vertices are written back before reset disposes its model;
            // otherwise that tile's zeroed slice would stay collapsed in the terrain.
            model?.apply { terrainModeler.restorePart(this, this@TileFocus.tile!!, this@TileFocus.tilePart!!) }
            reset()

            val model = terrainModeler.buildPartModel(tile, tilePart)
            val instance = ModelInstance(model)
            instance.transform.setToTranslation(tile.bounds.centerX, tile.bounds.centerY, tile.bounds.centerZ)
            attachAnimations(instance)

            this.model = model
            this.instance = instance
            this.tile = tile
            this.tilePart = tilePart
        }
        // Every call makes a new controller, including for a reused model.
        animController = SmoothAnimationController(instance!!)
    }

    fun pulseTile(tile: Stone?, tilePart: StoneSection?) {
        if (state == FocusState.Focus) return
        // A null tile, or the tile that was focused, ends any current pulse instead of starting a
        // new one.
        if (tile == null || tile.id == focusedId) {
            restartPulse()
            return
        }
        // already animating for this tile
        if (state == FocusState.Pulse && this.tile?.id == tile.id) return

        showTile(tile, tilePart!!)

        state = FocusState.Pulse
        // A loop count of -1 keeps the pulse repeating until the controller is replaced or
        // cleared.
        animController?.setAnimation("pulse", -1)
    }

    fun focusTile(tile: Stone, tilePart: StoneSection, onFinish: (() -> Unit)? = null) {
        focusedId = tile.id

        showTile(tile, tilePart)

        state = FocusState.Focus
        // reset scale
        instance?.firstNode?.scale?.set(1f, 1f, 1f)
        val animListener = object : NoOpAnimationListener() {
            override fun onEnd(desc: AnimationController.AnimationDesc?) {
                onFinish?.invoke()
            }
        }
        // The shake plays 5 times (5 × 0.2 = 1 s). Then focus is queued once at speed 1 with no
        // transition, and onFinish runs when it ends.
        animController?.setAnimation("shake", 5)
        animController?.queue("focus", 1, 1f, animListener, 0f)
    }

    fun unfocus(animate: Boolean = true) {
        if (state != FocusState.Focus) return
        // The vertices go back into the terrain mesh only when animate is true; reset disposes the
        // model either way.
        if (animate) model?.apply { terrainModeler.restorePart(this, tile!!, tilePart!!) }
        reset()
    }

    /**
     * With clearModel false, the model is kept and the first node's scale and translation are put
     * back to rest instead.
     */
    private fun reset(clearModel: Boolean = true, restoreColor: Boolean = false) {
        if (restoreColor) model?.apply {
            terrainModeler.restorePart(this, tile!!, tilePart!!)
        }
        if (clearModel) {
            model?.dispose()
            model = null
            instance = null
            tile = null
            tilePart = null
        } else instance?.firstNode?.let {
            it.scale.set(1f, 1f, 1f)
            it.translation.set(0f, 0f, 0f)
            it.calculateTransforms(false)
        }
        // Without a controller, update does nothing until showTile creates a new one.
        animController = null
        state = FocusState.Idle
    }

    /**
     * Matches the queued sequence: five 0.2 s shakes plus the 0.4 s focus move make 1.4 s.
     */
    val focusDuration: Float
        get() = 1.4f

    private enum class FocusState {Idle, Focus, Pulse}
}
