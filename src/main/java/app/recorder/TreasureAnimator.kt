/*
 * Drives the recording screen's model animations through one libGDX AnimationController at a time.
 * There are two: a four-second full turn about the Y axis, and a 0.4-second slide that moves the
 * model vertically and shrinks it to fit the screen's view bounds. Each animation is built once
 * per ModelInstance and kept in its animations list, so later plays reuse it. update must run
 * every frame to advance the active controller. setScreen must be called before playSlide, because
 * the slide reads the screen's viewBounds.
 */
package app.recorder

import android.content.Context
import app.side.view.switchmaps.VoxelModel
import app.gdx.util.firstNode
import app.model.FrameDeltaHolder
import app.model.animation.createAnimation
import app.model.animation.KeyframeSampler
import app.model.animation.NoOpAnimationListener
import app.model.animation.fitScale
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.Node
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationDesc
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3

internal class TreasureAnimator(
	context: Context,
    private val clock: FrameDeltaHolder,
	private val cameraHolder: ViewCamera
) {
	private var animationController: AnimationController? = null
	private var onFinished: (() -> Unit)? = null
	private lateinit var screen: RecordingScreen

	private fun computeSlideOffset(model: VoxelModel): Vector3 {
		val camera = cameraHolder.camera
		val centerX = screen.viewBounds.centerX()
		// getPickRay returns the camera's shared ray object, so it is copied before the second
		// call overwrites it.
		val centerRay = camera.getPickRay(centerX, screen.viewBounds.centerY()).cpy()
		val position = Vector3()
		model.bounds.getCenter(position)
		cameraHolder.camera.project(position)
		// project gives y measured from the bottom, but getPickRay expects y from the top, so y is
		// flipped against the screen height.
		position.y = cameraHolder.screenHeight - position.y
		val pickRay = cameraHolder.camera.getPickRay(position.x, position.y)
        // Only the vertical gap between the two ray origins is used, so the slide moves the model
        // straight up or down.
        val f = centerRay.origin.y - pickRay.origin.y
        return Vector3(0.0f, f, 0.0f)
	}

	fun update() {
        animationController?.update(clock.getClampedDeltaTime())
	}

	private fun addSlideAnimation(model: VoxelModel) {
		val instance = model.instance
		val animations = instance.animations
		val iterator = animations.iterator()
		var found: Any?
		do {
			if (!iterator.hasNext()) {
				found = null
				break
			}
			found = iterator.next()
		} while ((found as Animation).id != "slide")
		if (found != null) {
			return
		}
		val offset: Vector3 = this.computeSlideOffset(model)
		val startScale: Vector3 = Vector3()
        instance.firstNode.localTransform.getScale(startScale)
        val endScale: Vector3 = this.computeScale(startScale, model)
		val sampler = KeyframeSampler()
		val animation = createAnimation(instance, "slide", 0.4f) { val builder = this
            val translation = com.badlogic.gdx.utils.Array<NodeKeyframe<Vector3>>();
            sampler.sampleKeyframes(translation, Vector3.Zero, offset, 0.4f, 0.0f, Interpolation.linear);
            builder.translation = translation;
            val scaling = com.badlogic.gdx.utils.Array<NodeKeyframe<Vector3>>();
            sampler.sampleKeyframes(scaling, startScale, endScale, 0.4f, 0.0f, Interpolation.linear);
            builder.scaling = scaling;
            Unit
        }
		instance.animations.add(animation)
	}

	fun setScreen(screen: RecordingScreen) {
		this.screen = screen
	}

	fun playRotation(instance: ModelInstance, onComplete: () -> Unit) {
		addRotationAnimation(instance)
		val node: Node = instance.firstNode
		// The rotation keys only rotation, so the node's scale and translation fields are first
		// synced from the current transform; the model then keeps its size and position while it
		// spins.
		node.localTransform.getScale(node.scale)
		node.localTransform.getTranslation(node.translation)
		onFinished = onComplete
		animationController = AnimationController(instance)
		animationController?.setAnimation("rotation", object : NoOpAnimationListener() {
			override fun onEnd(desc: AnimationDesc?) {
				onFinished?.invoke()
			}
		})
	}

	fun playSlide(model: VoxelModel) {
		stop()

		addSlideAnimation(model)
		animationController = AnimationController(model.instance)
		animationController?.setAnimation("slide")
	}

	fun stop() {
		onFinished = null
		// Four seconds is the rotation's full length, so this jumps either animation to its final
		// pose. Because onFinished was cleared just before, no completion callback fires.
		animationController?.update(4.0f)
		animationController = null
	}

	private fun addRotationAnimation(instance: ModelInstance) {
		val animations = instance.animations
		val iterator = animations.iterator()
		var found: Any?
		do {
			if (!iterator.hasNext()) {
				found = null
				break
			}
			found = iterator.next()
		} while ((found as Animation).id != "rotation")
		if (found != null) {
			return
		}
		val axis = Vector3(0.0f, 1.0f, 0.0f)
		val animation = createAnimation(instance, "rotation", 4.0f) { val builder = this
            val keyframes = com.badlogic.gdx.utils.Array<NodeKeyframe<Quaternion>>();
            keyframes.add(NodeKeyframe(0.0f, Quaternion(axis, 0.0f)));
            // Example: keys at 0, 1, 2, 3 and 4 seconds hold 0, -90, -180, -270 and -360 degrees.
            // The in-between keys are needed because -360 and 0 are the same orientation, so
            // interpolating straight between them would not turn the model.
            keyframes.add(NodeKeyframe(4.0f * 0.25f, Quaternion(axis, -90.0f)));
            keyframes.add(NodeKeyframe(4.0f * 0.5f, Quaternion(axis, -180.0f)));
            keyframes.add(NodeKeyframe(4.0f * 0.75f, Quaternion(axis, -270.0f)));
            keyframes.add(NodeKeyframe(4.0f * 1f, Quaternion(axis, -360.0f)));
            builder.rotation = keyframes;
            Unit
        }
		instance.animations.add(animation)
	}

	private fun computeScale(startScale: Vector3, model: VoxelModel): Vector3 {
		val viewBounds = screen.viewBounds
		// Capped by the current x scale, so the slide can shrink the model but never enlarge it;
		// the result is uniform on all three axes.
		val min = minOf(fitScale(
				model.bounds, viewBounds.width(), viewBounds.height(), cameraHolder.getRatio(), 0.13012047f, 0.1177914f, 4.5f),
				startScale.x
		)
		return Vector3(min, min, min)
	}
}
