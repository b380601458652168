package app.gdx.util

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray

/** Applies [value] on X, Y and Z of this [com.badlogic.gdx.math.Matrix4] through `scale` and returns it. */
fun Matrix4.scale(value: Float): Matrix4 {
    // The same value on all three axes keeps the scale uniform.
    scale(value, value, value)
    return this
}

/**
 * Calls `other.set(this)` and returns [other].
 */
infix fun Vector3.copyTo(other: Vector3): Vector3 {
    // Returns other, not this, so a chain continues from the argument.
    other.set(this)
    return other
}

/** Calls `target.set(this)` and returns [target]. */
infix fun Ray.copyTo(target: Ray): Ray {
    target.set(this)
    return target
}
