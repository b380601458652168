/*
 * Runs a timed sequence on a voxel model. After 0.5 seconds of waiting it builds an animation that
 * moves the model's first node to the origin, with no rotation and the scale the target computes
 * for the scene. The animation plays until 1.0 seconds, and the callback runs at 1.8 seconds.
 * start records the target and resets the clock. update must be called every frame to advance the
 * clock, build the animation once and drive its controller. Calling start again before the end
 * replaces both the target and the callback.
 */
package app.excavation.render

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array

import app.excavation.scene.LitScene
import app.gdx.util.firstNode
import app.model.FrameDeltaHolder
import app.model.animation.KeyframeSampler
import app.side.view.switchmaps.VoxelModel

class WinAnimation(
	private val timer: FrameDeltaHolder,
	private val scene: LitScene,
) {
	private var controller: AnimationController? = null
	private var target: VoxelModel? = null
	private var onFinished: (() -> Unit)? = null
	private var start = 0f
	private var playing = false

	fun start(target: VoxelModel, onFinished: () -> Unit) {
		this.target = target
		this.onFinished = onFinished
		// Resetting elapsed time and the playing flag restarts the delay and the build for each
		// new target.
		start = 0f
		playing = false
		// Plays at once only when there is no delay
		if (0.5f <= 0)
			playWinAnimation()
	}

	fun update() {
		if (target != null) {
			start += timer.getDeltaTime()
			// With 0.1-second frames, the frame that reaches 0.6 builds the animation without
			// advancing it, and later frames up to 1.0 advance it. From 1.0 to 1.8 nothing is
			// updated, so the model keeps whatever pose the last update left.
			if (start > 0.5f && start <= 1.0f) {
				if (playing) {
					controller?.update(timer.getDeltaTime())

				} else {
					playWinAnimation()
				}
			} else if (start >= 1.8f) {
				onFinished?.invoke()
				// Clearing target stops the clock, so the callback runs once per start.
				target = null
				onFinished = null
			}
		}
	}

	private fun playWinAnimation() {
		val instance = target!!.instance
		val winAnimation = createWinAnimation(instance, target!!)

		instance.animations.clear()
		instance.animations.add(winAnimation)
		controller = AnimationController(instance)
		controller?.setAnimation("win")
		playing = true
	}

	// Moves the model from its current transform to the origin at the target scale with no rotation
	private fun createWinAnimation(
		instance: ModelInstance,
		target: VoxelModel
	): Animation {
		val anim = NodeAnimation()
		anim.node = instance.nodes[0]
		val sampler = KeyframeSampler()
		val oldScale = Vector3().also { instance.firstNode.localTransform.getScale(it) }
		val oldTranslation = Vector3().also { instance.firstNode.localTransform.getTranslation(it) }
		// Passing true normalizes the axes, so the node's scale does not distort the extracted
		// rotation.
		val oldRotation = Quaternion().also { instance.firstNode.localTransform.getRotation(it, true) }

		val keyFrames = Array<NodeKeyframe<Vector3>>()
		sampler.sampleKeyframes(
			keyframes = keyFrames,
			start = oldScale,
			end = target.computeScale(scene),
			duration = 0.5f,
			startTime = 0f,
			interpolation = Interpolation.linear
		)
		anim.scaling = keyFrames

		val translationKeyFrames = Array<NodeKeyframe<Vector3>>()
		sampler.sampleKeyframes(
			keyframes = translationKeyFrames,
			start = oldTranslation,
			end = Vector3.Zero,
			duration = 0.5f,
			startTime = 0f,
			interpolation = Interpolation.linear
		)
		anim.translation = translationKeyFrames

		val rotateKF = Array<NodeKeyframe<Quaternion>>()
		rotateKF.add(NodeKeyframe(0f, oldRotation))
		// Only two rotation keyframes are given, at 0 and 0.5 seconds; the controller interpolates
		// between them.
		rotateKF.add(NodeKeyframe(0.5f, Quaternion()))
		anim.rotation = rotateKF

		return Animation().apply {
			id = "win"
			duration = 0.5f
			nodeAnimations.add(anim)
		}
	}
}
