/*
 * Caches the frame delta on each update call, together with a copy capped at 1/30 s, so a 0.1 s
 * hitch advances the clamped value by only about 0.033 s.
 */
package app.model

import com.badlogic.gdx.Gdx
import kotlin.math.min

class FrameDeltaHolder {

    private var deltaTime: Float = 0f
    private var clampedDeltaTime: Float = 0f

    fun getDeltaTime(): Float = deltaTime

    fun getClampedDeltaTime(): Float = clampedDeltaTime

    fun update() {
        deltaTime = Gdx.graphics.deltaTime
        clampedDeltaTime = min(1.0f / 30f, Gdx.graphics.deltaTime)
    }
}
