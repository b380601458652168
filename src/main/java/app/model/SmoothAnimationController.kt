/*
 * Wraps AnimationController so that a step landing within 0.001 s of the current animation's end
 * is lengthened slightly before the base update runs.
 */
package app.model

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.utils.AnimationController
import kotlin.math.abs

class SmoothAnimationController(instance: ModelInstance) : AnimationController(instance) {

    override fun update(deltaTime: Float) {
        val animation = current
        var delta = deltaTime
        // Steps slightly further when this frame would land almost exactly on the animation's end
        if (animation != null &&
            abs(animation.time + deltaTime - animation.duration) < END_TOLERANCE
        ) {
            // With duration 2.0, time 1.984 and delta 0.0165, the sum 2.0005 is within tolerance.
            // The delta becomes 0.0185, which passes the end by 0.0025.
            delta += END_OVERSHOOT
        }

        super.update(delta)
    }

    companion object {
        private const val END_TOLERANCE = 0.001
        private const val END_OVERSHOOT = 0.002f
    }
}
