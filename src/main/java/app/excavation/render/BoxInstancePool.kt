/*
 * Pools model instances of one unit box in one colour. Every instance draws from a single lazily
 * built Model, so instances are reused instead of rebuilding meshes. releaseModel must run only
 * after no instance is rendered again.
 */
package app.excavation.render

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.utils.Pool

class BoxInstancePool(maxSize: Int, private val color: Color) :
	Pool<ModelInstance>(maxSize, maxSize) {

	// Unit box shared by every instance of this pool, built on first use
	private val boxModel: Lazy<Model> = lazy {
		ModelBuilder().createBox(
			1f,
			1f,
			1f,
			Material(ColorAttribute.createDiffuse(color)),
			(Usage.Position or Usage.Normal).toLong()
		)
	}

	override fun newObject(): ModelInstance {
		return ModelInstance(boxModel.value)
	}

	fun releaseModel() {
		// Checking isInitialized avoids building the box only to dispose it when the pool never
		// handed out an instance.
		if (boxModel.isInitialized()) {
			boxModel.value.dispose()
		}
	}
}
