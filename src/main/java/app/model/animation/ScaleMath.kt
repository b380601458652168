package app.model.animation

import com.badlogic.gdx.math.collision.BoundingBox
import kotlin.math.max
import kotlin.math.min

/** Returns the smaller of the horizontal and vertical scales that fit the box into the given screen area. */
fun fitScale(boundsBox: BoundingBox, screenWidth: Float, screenHeight: Float, screenDensity: Float, widthFactor: Float
             = 0.13012047f, heightFactor: Float = 0.060674153f, maxScale: Float = 5f): Float {
    // The larger of width and depth is used; a zero extent gives an infinite scale.
    val widthScale = widthFactor * maxScale / (max(boundsBox.width, boundsBox.depth) / (screenWidth * screenDensity))
    val heightScale = heightFactor * maxScale / (boundsBox.height / (screenHeight * screenDensity))
    // The smaller scale keeps both dimensions within their limits.
    return min(widthScale, heightScale)
}
