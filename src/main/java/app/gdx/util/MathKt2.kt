package app.gdx.util

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.t
import com.badlogic.gdx.math.w.b

/** Applies [value] on X, Y and Z of this [com.badlogic.gdx.math.Matrix4] through `a` and returns it. */
fun Matrix4.scale(value: Float): Matrix4 {
    // The same value on all three axes keeps the scale uniform.
    a(value, value, value)
    return this
}

/**
 * Calls `other.f(this)` and returns [other].
 */
infix fun t.multiplyQuaternion(other: t): t {
    // Returns other, not this, so a chain continues from the argument.
    other.f(this)
    return other
}

/** Calls `target.a(this)` and returns [target]. */
infix fun b.extendBounds(target: b): b {
    target.a(this)
    return target
}
