package app.model

import app.util.ScreenMetrics
import app.util.minSide
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight
import com.badlogic.gdx.utils.Disposable

abstract class BaseShadowRenderer(private val config: ScreenMetrics) : Disposable {

    lateinit var shadowLight: DirectionalShadowLight
        protected set
    private val ratio = baseSize / screenWidth

    val screenWidth: Int
        get() = Gdx.graphics.width
    val screenHeight: Int
        get() = Gdx.graphics.height

    /**
     * Picks the map size from the smaller screen side. For example, 720 gives 1024, 540 gives 512
     * and 1280 gives 2048.
     */
    open fun getShadowMapSize(): Int {
        val minSize = config.screenSize.minSide()
        return when {
            minSize <= 540 -> 512
            minSize >= 1280 -> 2048
            else -> 1024
        }
    }

    /**
     * The shadow light is only assigned by subclasses, so it may never have been set.
     */
    override fun dispose() {
        if (::shadowLight.isInitialized) shadowLight.dispose()
    }

    fun getRatio() = ratio
    /**
     * For example, baseSize 10 on a 1080x1920 screen gives 10 * 1920 / 1080 ≈ 17.8.
     */
    fun getShadowScale() = baseSize * screenHeight / screenWidth
    val baseSize: Float
        get() = computeSize()

    protected abstract fun computeSize(): Float
}
