/*
 * Holds one square face of a unit voxel cube and writes it into a float vertex buffer as two
 * triangles. createQuads builds the six faces of a cell, and writeTo with writeVertex lays out
 * position, normal and colour for each vertex. intersects tests a ray against the same two
 * triangles, and index records where in the buffer the face was last written.
 */
package app.side.view.switchmaps

import app.model.voxel.Dimensions
import app.side.switchmaps.Point3
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Intersector
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray

data class VoxelQuad(
        private val point1: Vector3,
        private val point2: Vector3,
        private val point3: Vector3,
        private val point4: Vector3,
        private val normal: Vector3,
        val color: Color
) {
    /**
     * This is the float offset of the quad's first vertex in the buffer, and -1 means the quad has
     * not been written.
     */
    var index: Int = -1

    fun hasIndex(): Boolean {
        return index >= 0
    }

    // Two triangles: 1-2-3 and 3-4-1
    fun writeTo(buffer: FloatArray, offset: Int) {
        // Each step advances offset by one stride, so a quad fills 6 * VertexLayout.stride floats,
        // the same step the loader uses between quads.
        var offset = offset
        writeVertex(buffer, offset, point1, normal, color)
        writeVertex(buffer, (offset + VertexLayout.stride).also { offset = it }, point2, normal, color)
        writeVertex(buffer, (offset + VertexLayout.stride).also { offset = it }, point3, normal, color)
        writeVertex(buffer, (offset + VertexLayout.stride).also { offset = it }, point3, normal, color)
        writeVertex(buffer, (offset + VertexLayout.stride).also { offset = it }, point4, normal, color)
        writeVertex(buffer, (offset + VertexLayout.stride).also { offset = it }, point1, normal, color)
    }

    private fun writeVertex(buffer: FloatArray, offset: Int, position: Vector3, normal: Vector3, color: Color) {
        buffer[VertexLayout.positionOffset + offset] = position.x
        buffer[VertexLayout.positionOffset + offset + 1] = position.y
        buffer[VertexLayout.positionOffset + offset + 2] = position.z
        buffer[VertexLayout.normalOffset + offset] = normal.x
        buffer[VertexLayout.normalOffset + offset + 1] = normal.y
        buffer[VertexLayout.normalOffset + offset + 2] = normal.z
        // In the debug layout the colour is one packed float from toFloatBits; otherwise it takes
        // four floats.
        if (VertexLayout.debug) {
            buffer[offset + VertexLayout.colorOffset] = color.toFloatBits()
        } else {
            buffer[VertexLayout.colorOffset + offset] = color.r
            buffer[VertexLayout.colorOffset + offset + 1] = color.g
            buffer[VertexLayout.colorOffset + offset + 2] = color.b
            buffer[offset + VertexLayout.colorOffset + 3] = color.a
        }
    }

    fun intersects(ray: Ray): Boolean {
        return Intersector.intersectRayTriangle(ray, point1, point2, point3, null) || Intersector.intersectRayTriangle(ray, point3, point4, point1, null)
    }

    companion object {
        /**
         * These unit normals are shared by every quad and are never modified here.
         */
        private val UNIT_Z = Vector3(0f, 0f, 1f)
        private val NEG_UNIT_Z = Vector3(0f, 0f, -1f)
        private val UNIT_Y = Vector3(0f, 1f, 0f)
        private val NEG_UNIT_Y = Vector3(0f, -1f, 0f)
        private val NEG_UNIT_X = Vector3(-1f, 0f, 0f)
        private val UNIT_X = Vector3(1f, 0f, 0f)

        fun createQuads(location: Point3, dimensions: Dimensions, color: Color): SideMap<VoxelQuad> {
            // Subtracting half the grid size centres the grid on the origin, so with width 10,
            // cell x 0 spans -5 to -4 and cell x 9 spans 4 to 5.
            val x = -dimensions.width * 1f / 2f + location.x * 1f
            val x0 = x + 1f
            val y = -dimensions.height * 1f / 2f + location.y * 1f
            val y0 = y + 1f
            val z = -dimensions.depth * 1f / 2f + location.z * 1f
            val z0 = z + 1f
            // The eight corners are shared Vector3 instances, so neighbouring faces of this cell
            // reference the same objects.
            val leftDownBack = Vector3(x, y, z)
            val rightDownBack = Vector3(x0, y, z)
            val rightTopBack = Vector3(x0, y0, z)
            val leftTopBack = Vector3(x, y0, z)
            val leftDownFront = Vector3(x, y, z0)
            val rightDownFront = Vector3(x0, y, z0)
            val rightTopFront = Vector3(x0, y0, z0)
            val leftTopFront = Vector3(x, y0, z0)

            val sides = SideMap<VoxelQuad>()
            // Every face lists its corners counter-clockwise around its normal. For top, (p2 - p1)
            // x (p3 - p1) = (1,0,0) x (1,0,-1) = (0,1,0), which is UNIT_Y.
            sides.left = VoxelQuad(leftDownFront, leftTopFront, leftTopBack, leftDownBack, NEG_UNIT_X, color)
            sides.right = VoxelQuad(rightDownBack, rightTopBack, rightTopFront, rightDownFront, UNIT_X, color)
            sides.top = VoxelQuad(leftTopFront, rightTopFront, rightTopBack, leftTopBack, UNIT_Y, color)
            sides.bottom = VoxelQuad(leftDownBack, rightDownBack, rightDownFront, leftDownFront, NEG_UNIT_Y, color)
            sides.front = VoxelQuad(leftDownFront, rightDownFront, rightTopFront, leftTopFront, UNIT_Z, color)
            sides.back = VoxelQuad(leftTopBack, rightTopBack, rightDownBack, leftDownBack, NEG_UNIT_Z, color)
            return sides
        }
    }
}
