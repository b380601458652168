/*
 * Meant to be called every frame. It copies Gdx's framesPerSecond at most once per second, so
 * getFps returns 0 until the first full second has passed.
 */
package app.model

import app.billing.BillingKeys
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.TimeUtils
import timber.log.Timber

class FpsCounter {

    private var fps: Int = 0
    private var lastFpsTime: Long = TimeUtils.nanoTime()
    
    fun updateFps() {
        // 1000000000 ns is one second.
        if (TimeUtils.nanoTime() - lastFpsTime > 1000000000) {
            fps = Gdx.graphics.framesPerSecond
            lastFpsTime = TimeUtils.nanoTime()
            if (BillingKeys.isTestMode()) Timber.d("FPS : $fps")
        }
    }

    fun getFps() = fps
}
