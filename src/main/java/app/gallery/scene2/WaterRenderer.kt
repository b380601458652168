/*
 * Loads the water model, renders it only when it is visible to the camera, and scrolls its diffuse
 * texture on each animate call. The model is loaded with repeating texture parameters, which lets
 * the texture offsets wrap. create turns the instance 180 degrees about Y and applies the same
 * turn to the first bounds entry.
 */
package app.gallery.scene2

import com.studio.game.gallery.gdx.GalleryScreen
import app.gdx.util.loadGalleryObject
import app.gdx.util.renderModel
import app.gdx.util.repeatTextureParameters
import app.gdx.util.textureDescriptor
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g3d.Environment
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import world.stone.StoneModel
import kotlin.math.cos

class WaterRenderer(scene: GalleryScreen): SceneObject(scene) {
	private lateinit var galleryObject: StoneModel


	override fun create() {
		super.create()

		galleryObject = assets.loadGalleryObject("gallery/part6_water.g3dbx")
		val tex = galleryObject.model
		// The instance is turned 180 degrees about the Y axis.
		galleryObject.modelInstance = ModelInstance(tex).apply { transform.rotate(0f, 1f, 0f, 180f) }


		// This is the same 180-degree turn, combined with the first node's local transform, and it
		// is applied to the first bounds entry.
		val trans = Matrix4(Quaternion(Vector3(0f, 1f, 0f), 180f))
		trans.mul(galleryObject.model.nodes[0].localTransform)
		galleryObject.bounds[0].mul(trans)
	}

	override fun loadAssets() {
		super.loadAssets()
		assets.load("gallery/part6_water.g3dbx", Model::class.java,
				textureDescriptor(repeatTextureParameters()))

	}

	override fun render(batch: ModelBatch, environment: Environment?) {
		super.render(batch, environment)
		if (galleryObject.isVisible(0, camera))
			batch.renderModel(galleryObject.modelInstance, environment)
	}

	override fun animate() {
		super.animate()
		val tex = galleryObject.modelInstance.materials[0].get(TextureAttribute.Diffuse) as TextureAttribute

		val dt = Gdx.graphics.deltaTime
		// U drifts by 0.025 per second of frame time; for example, a 16 ms frame moves it by
		// 0.0004.
		tex.offsetU -= 0.025f * dt
		tex.offsetV -= cos(0.01f * dt)
		// wrap the offsets back to non-negative values
		while (tex.offsetU < 0f) {
			tex.offsetU += 1f
		}
		while (tex.offsetV < 0f) {
			tex.offsetV += 1f
		}


	}

}
