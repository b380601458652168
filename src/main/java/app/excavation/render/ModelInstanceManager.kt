/*
 * Keeps at most one pulsing box per voxel coordinate, for materials whose health is above 1. init
 * builds one pool per such material. placeInstance takes or reuses an instance, positions it and
 * starts a 0.4-second grow-and-shrink animation. updateInstances returns finished instances to
 * their pool and advances the rest each frame, and renderInstances draws whatever remains in
 * items. A holder leaves items through removeInstance or when its animation ends. dispose frees
 * the shared box models, so it must follow the last render.
 */
package app.excavation.render

import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Disposable

import app.gdx.util.isFinished
import app.model.FrameDeltaHolder
import app.model.animation.KeyframeSampler
import app.side.switchmaps.Point3
import app.side.view.switchmaps.ExpiringVoxel
import app.side.view.switchmaps.Voxel
import app.terrain.Material2

import java.util.EnumMap
import java.util.HashMap

class ModelInstanceManager(private val timer: FrameDeltaHolder) : Disposable {

	/**
	 * All three fields are lateinit and are set in placeInstance before the holder is used.
	 * material selects the pool the instance is returned to.
	 */
	private class ModelHolder {
		lateinit var instance: ModelInstance
		lateinit var animationController: AnimationController
		lateinit var material: Material2
	}

	private val instancePools = EnumMap<Material2, BoxInstancePool>(Material2::class.java)
	private val items = HashMap<Point3, ModelHolder>()
	private val transform = Matrix4()

	fun init() {
		for (type in Material2.values()) {
			// Materials with health 1 or less get no pool, so placeInstance's getValue throws for
			// them and releaseHolder's safe call skips them.
			if (type.health > 1) {
				// 10 is both the initial capacity and the cap on free instances the pool keeps.
				val pool = BoxInstancePool(10, type.color)
				instancePools[type] = pool
			}
		}
	}

	override fun dispose() {
		instancePools.values.forEach { it.releaseModel() }
	}

	fun updateInstances() {
		removeFinished()
		items.forEach {
			it.value.animationController.update(timer.getClampedDeltaTime())
		}
	}

	private fun removeFinished() {
		// removeAll drops entries whose lambda returns true, and the instance is freed inside that
		// same test. The predicate runs once per entry, so each finished holder is pooled once
		// before it leaves the map.
		items.values.removeAll {
			if (it.animationController.current.isFinished) {
				releaseHolder(it)
			}
			it.animationController.current.isFinished
		}
	}

	fun placeInstance(voxel: Voxel, matrix: Matrix4) {
		// Placing again at an occupied coordinate keeps the existing holder and instance and only
		// restarts the animation.
		var holder = items[voxel.coordinates]
		if (holder == null) {
			holder = ModelHolder()
			items[voxel.coordinates] = holder
			holder.material = (voxel.appearance as ExpiringVoxel).expiry
			holder.instance = instancePools.getValue(holder.material).obtain()
		}
		// A pooled instance still holds the animation of its last use.
		holder.instance.animations.clear()
		transform.idt()
		transform.setToTranslation(voxel.position)
		// The result is matrix × translation(voxel.position): the voxel offset is applied first,
		// then the caller's matrix.
		transform.mulLeft(matrix)
		holder.instance.transform.set(transform)

		val scaleAnimation = createScaleAnimation(holder.instance)
		holder.instance.animations.add(scaleAnimation)
		holder.animationController = AnimationController(holder.instance)
		holder.animationController.setAnimation("scale")
	}

	fun removeInstance(voxel: Voxel) {
		val holder = items.remove(voxel.coordinates)
		if (holder != null) {
			releaseHolder(holder)
		}
	}

	fun renderInstances(batch: ModelBatch, environment: Environment? = null) {
		for (holder in items.values) {
			if (environment == null) {
				batch.render(holder.instance)
			} else {
				batch.render(holder.instance, environment)
			}
		}
	}

	private fun releaseHolder(holder: ModelHolder) {
		instancePools[holder.material]?.free(holder.instance)
	}

	// Grows the box to 1.5x and shrinks it back within 0.4 seconds
	private fun createScaleAnimation(instance: ModelInstance): Animation {
		val animation = NodeAnimation()
		animation.node = instance.nodes[0]
		val keyFrames = Array<NodeKeyframe<Vector3>>()
		val sampler = KeyframeSampler()
		val start = Vector3(1f, 1f, 1f)
		val peak = Vector3(1.5f, 1.5f, 1.5f)
		val halfDuration = 0.4f / 2
		sampler.sampleKeyframes(keyFrames, start, peak, halfDuration, 0f, Interpolation.swing)
		sampler.sampleKeyframes(
			keyFrames,
			Vector3(1.5f, 1.5f, 1.5f),
			Vector3(1f, 1f, 1f),
			halfDuration,
			halfDuration,
			Interpolation.linear
		)

		animation.scaling = keyFrames

		return Animation().apply {
			id = "scale"
			duration = 0.4f
			nodeAnimations.add(animation)
		}
	}
}
