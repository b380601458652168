/*
 * Sets up an orthographic camera and two lighting environments, one with a directional shadow
 * light and one without. init must run before camera or either environment is read. It builds the
 * shadowed environment, which also stores its light as shadowLight.
 */
package app.scene.lighting

import app.model.BaseShadowRenderer
import app.util.ScreenMetrics
import app.util.minSide
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight

class LightingScene(private val screenMetrics: ScreenMetrics) : BaseShadowRenderer(screenMetrics) {
  lateinit var environment: Environment
  lateinit var environmentShadowFree: Environment

  lateinit var camera: Camera

  /** Height of the camera's view in world units; the camera only scrolls along Y. */
  val viewHeight: Float get() = getShadowScale()

  /** World units per screen pixel, for turning a pan in pixels into a camera move. */
  val pixelRatio: Float get() = getRatio()

  fun init() {
    camera = OrthographicCamera(baseSize, getShadowScale()).apply {
      position.set(80f, 65f, 80f)
      lookAt(0f, 0f, 0f)
      near = 1f
      far = 1500f
      update()
    }

    environment = createEnvironment(true)
    environmentShadowFree = createEnvironment(false)
  }

  override fun computeSize(): Float {
    return 94.5f
  }

  private fun createEnvironment(withShadow: Boolean): Environment {
    val env = Environment()
    val white = Color(0.75f, 0.75f, 0.75f, 1f)
    val dark = Color(0.15f, 0.15f, 0.15f, 1f)
    env.set(ColorAttribute(ColorAttribute.AmbientLight, white))
    // Unit-length direction with no Y component, so this light shines horizontally.
    val directionalLight = DirectionalLight().set(dark, -0.342020143f, 0f, -0.93969262f)
    env.add(directionalLight)
    val shadowColor = Color(0.1f, 0.1f, 0.1f, 1f)
    val side = minSide(screenMetrics.screenSize)
    // Picks the shadow map size from the shorter screen side: 720 gives 1024, 540 or less gives
    // 512, and 1280 or more gives 2048.
    val resolution = when {
      side <= 540 -> 512
      side >= 1280 -> 2048
      else -> 1024
    }
    if (withShadow) {
      // The shadow light's viewport uses the same width and height as the camera, with depth from
      // 1 to 300.
      val light = DirectionalShadowLight(resolution, resolution, baseSize, getShadowScale(), 1f, 300f)
      light.set(shadowColor, -0.97f, -1f, -0.97f)
      env.add(light)
      env.shadowMap = light
      shadowLight = light
    }
    return env
  }
}
