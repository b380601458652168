package app.util

import android.util.Size
import org.koin.core.context.KoinContextHandler
import kotlin.math.min

fun minSide(size: Size): Int = min(size.width, size.height)

/** Convert [dp] to px and return value. */
fun dpToPx(dp: Float): Float {
    // Needs Koin started with ScreenMetrics defined; for example, 16dp at density 2.0 gives 32px.
    val screenMetrics = KoinContextHandler.get().get<ScreenMetrics>()
    return screenMetrics.toPx(dp)
}

/** Convert [dp] to px and return value. */
fun dpToPx(dp: Int): Float = dpToPx(dp.toFloat())
