package app.scene.clouds

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.model.Animation
import com.badlogic.gdx.graphics.g3d.utils.AnimationController

/**
 * Each cloud node gets its own controller, so every node loops on its own duration.
 */
class CloudAnimationController(instance: ModelInstance) : AnimationController(instance) {

  // Applies the animation at full weight, without a target map or pool
  override fun applyAnimation(animation: Animation, time: Float) {
    applyAnimation(null, null, 1f, animation, time)
  }
}
