/*
 * Wraps a Model with one bounding box per node, in node order, for per-node frustum checks.
 */
package world.stone

import app.gdx.util.isInFrustum
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.collision.BoundingBox

class StoneModel(id: String, val model: Model, val bounds: List<BoundingBox>) : Model() {

    /**
     * Must be assigned before it is first read, or the access throws.
     */
    lateinit var modelInstance: ModelInstance

    fun isVisible(i: Int, camera: Camera) = isInFrustum(bounds[i], camera)
}
