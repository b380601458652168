/*
 * Sets up an orthographic camera and a light environment for 3D scene rendering. The environment
 * has ambient light, one plain directional light and one shadow-casting directional light. init
 * must run before camera or environment is read, since both are lateinit. init builds the camera
 * first and then the environment, and building the environment also stores the shadow light in the
 * inherited shadowLight property.
 */
package app.excavation.scene

import app.model.BaseShadowRenderer
import app.util.ScreenMetrics
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight

open class LitScene(screenMetrics: ScreenMetrics) : BaseShadowRenderer(screenMetrics) {

    open lateinit var camera : Camera
        protected set
    open lateinit var environment : Environment
        protected set

    private fun createEnvironment(): Environment {
        val environment = Environment()

        val color1 = Color(.7f, .7f, .7f, 1f)
        val color2 = Color(.1f, .1f, .15f, 1f)
        val color3 = Color(.3f, .3f, .25f, 1f)
        environment.set(ColorAttribute(ColorAttribute.AmbientLight, color1))
        environment.add(DirectionalLight().set(color2, -10f, -5f, -10f))
        // The shadow light's near and far values of 1 and 300 match the near and far planes that
        // init sets on the camera.
        val shadowLight =
            DirectionalShadowLight(getShadowMapSize(), getShadowMapSize(), baseSize, getShadowScale(), 1f, 300f)
        shadowLight.set(color3, -2.5f, -6f, -10f)
        environment.add(shadowLight)
        environment.shadowMap = shadowLight
        this.shadowLight = shadowLight
        return environment
    }

    open fun init() {
        // Viewport width and height come from the base renderer's baseSize and getShadowScale.
        val camera = OrthographicCamera(baseSize, getShadowScale())
        camera.position.set(90f, 60f, 120f)
        camera.lookAt(0f, 0f, 0f)
        camera.near = 1f
        camera.far = 300f
        camera.update()
        this.camera = camera

        environment = createEnvironment()
    }

    override fun computeSize(): Float {
        return 100f
    }

}
