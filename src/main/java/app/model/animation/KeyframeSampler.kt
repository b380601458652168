/*
 * Appends keyframes that sample an interpolated Vector3 path at fixed 0.016 s steps, starting at
 * startTime, to the given array.
 */
package app.model.animation

import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array as GdxArray

class KeyframeSampler {
    fun sampleKeyframes(keyframes: GdxArray<NodeKeyframe<Vector3>>, start: Vector3, end: Vector3, duration: Float, startTime: Float, interpolation: Interpolation) {
        // Truncates: a duration of 0.05 gives 3 steps at 0.016, 0.032 and 0.048, and then the end
        // frame at 0.05.
        val steps: Int = (duration / STEP_TIME).toInt()
        keyframes.ensureCapacity(steps + 2)

        var t = 0f
        keyframes.add(NodeKeyframe(startTime + t, start))
        for (i in 0 until steps) {
            t += STEP_TIME
            // min caps the factor at 1, so rounding never goes past end.
            val step = Math.min(t / duration, 1f)
            val temp = Vector3(start)
            temp.interpolate(end, step, interpolation)
            keyframes.add(NodeKeyframe(startTime + t, temp))
        }
        // Add the end value at startTime + duration if the steps
        // did not land on the duration exactly
        if (t != duration) {
            keyframes.add(NodeKeyframe(startTime + duration, end))
        }
    }

    companion object {
        private val STEP_TIME = 0.016f
    }
}
