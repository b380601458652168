package app.recorder

import app.excavation.scene.LitScene
import app.util.ScreenMetrics
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.OrthographicCamera

internal class ViewCamera(
	screenMetrics: ScreenMetrics
) : LitScene(screenMetrics) {
	lateinit var cameraFbo: Camera
		private set

	/**
	 * Starts at the base size. The override returns this field so setup can lower it.
	 */
	private var frameCount = super.getShadowMapSize()
	override fun getShadowMapSize() = frameCount

	fun setup(frameLimit: Int) {
		// Only lowers the size to frameLimit, never raises it; before init, which creates the
		// shadow light at this size.
		if (getShadowMapSize() > frameLimit) {
			frameCount = frameLimit
		}
		super.init()

		// A 100 x 100 orthographic view that copies the main camera's position, near and far,
		// aimed at the origin.
		val orthographic = OrthographicCamera(100f, 100f)
		orthographic.position.set(camera.position)
		orthographic.lookAt(0f, 0f, 0f)
		orthographic.near = camera.near
		orthographic.far = camera.far
		orthographic.update()
		cameraFbo = orthographic
	}
}
