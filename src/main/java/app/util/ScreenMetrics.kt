/*
 * Reads the screen's pixel size and density from the context's display metrics, each looked up
 * once on first access.
 */
package app.util

import android.content.Context
import android.util.Size

class ScreenMetrics(private val context: Context) {

    val screenSize: Size by lazy {
        val metrics = context.resources.displayMetrics
        Size(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Example: with a density of 2.0, toPx(16f) returns 32f.
     */
    val density: Float by lazy {
        context.resources.displayMetrics.density
    }

    /** Convert [dp] to px and return value. */
    fun toPx(dp: Float): Float = (dp * density)
}
