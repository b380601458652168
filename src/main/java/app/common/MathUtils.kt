/*
 * Integer and float clamp, max and min helpers.
 */
package app.common

import kotlin.math.max
import kotlin.math.min

object MathUtils {

    /**
     * Applies min first and then max. When minInclusive exceeds maxInclusive, the result is
     * therefore always minInclusive.
     */
    fun clampInt(value: Int, minInclusive: Int, maxInclusive: Int): Int {
        return max(minInclusive, min(maxInclusive, value))
    }

    fun maxInt(a: Int, b: Int): Int {
        return max(a, b)
    }

    fun minInt(a: Int, b: Int): Int {
        return min(a, b)
    }

    fun clampFloat(value: Float, minInclusive: Float, maxInclusive: Float): Float {
        return max(minInclusive, min(maxInclusive, value))
    }

    /**
     * For example, 1.7 gives 1 and -0.2 gives 0.
     */
    fun clampUnitFloat(value: Float): Float {
        return clampFloat(value, 0F, 1F)
    }
}
