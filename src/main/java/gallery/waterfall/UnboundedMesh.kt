/*
 * A Mesh whose calculateBoundingBox returns the passed box unchanged, so callers get out as given
 * and no vertices are scanned.
 */
package gallery.waterfall

import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.math.collision.BoundingBox

class UnboundedMesh(isStatic: Boolean, maxVertices: Int, maxIndices: Int, attributes: VertexAttributes)
    : Mesh(isStatic, maxVertices, maxIndices, attributes) {
    override fun calculateBoundingBox(out: BoundingBox, offset: Int, count: Int): BoundingBox {
        // Do nothing
        return out
    }
}
