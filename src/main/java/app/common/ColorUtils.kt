package app.common

import android.graphics.Color

object ColorUtils {
    /**
     * Packs channels given as 0..1 floats into an ARGB int (Color.argb's rounding).
     */
    fun argb(alpha: Float, red: Float, green: Float, blue: Float): Int = Color.argb(alpha, red, green, blue)
}
