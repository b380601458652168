/*
 * Describes the per-vertex float layout of voxel meshes: a color attribute, a normal and a
 * position. Offsets and stride are given in floats, not bytes, so they can index FloatArray vertex
 * buffers directly.
 */
package app.side.view.switchmaps

import com.badlogic.gdx.graphics.VertexAttributes
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder

object VertexLayout {

    val debug = false

    // color usage flag: packed when debugging, unpacked otherwise
    private val componentCount: Int get() = if (debug) 4 else 2

    val attributes : VertexAttributes by lazy {
        // Built once, on first access; the usage bitmask combines the color flag with normal and
        // position.
        MeshBuilder.createAttributes((componentCount or VertexAttributes.Usage.Normal or VertexAttributes.Usage.Position).toLong())
    }

    val colorOffset : Int by lazy {
        // Byte offsets are divided by 4 (bytes per float) to become float indices.
        attributes.findByUsage(componentCount).offset / 4
    }

    val normalOffset : Int by lazy {
        attributes.findByUsage(VertexAttributes.Usage.Normal).offset / 4
    }

    val positionOffset : Int by lazy {
        attributes.findByUsage(VertexAttributes.Usage.Position).offset / 4
    }

    val stride : Int by lazy {
        attributes.vertexSize/4
    }

    /**
     * Floats taken by six vertices, i.e. two unindexed triangles.
     */
    val vertexSize : Int get() = 6 * stride
}
