/*
 * Wraps a libGDX Model and its instance, built from a voxel vertex array, together with the voxel
 * grid, hidden-flag grid, free list and bounds that describe it. The Factory turns a filled
 * ModelData2 into a one-mesh model, and computeScale fits the bounds into the screen. aliveCells
 * starts equal to cellCount and is the only mutable field.
 */
package app.side.view.switchmaps

import app.layout.FreeList
import app.model.BaseShadowRenderer
import app.model.animation.fitScale
import app.side.switchmaps.Grid
import app.util.dpToPx
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox

class VoxelModel(

    val model: Model,
    val instance: ModelInstance,

    val cells: Grid<Voxel>,
    val vertices: FloatArray,
    val spacePool: FreeList,
    val cellCount: Int,
    var aliveCells: Int,
    val hidden: Grid<Boolean>,

    val bounds: BoundingBox

) {

    /**
     * create puts exactly one mesh into the model, so index 0 is that mesh.
     */
    val mesh: Mesh get() = model.meshes.get(0)

    fun computeScale(shadowRenderer: BaseShadowRenderer) : Vector3 {

        // determine scale
        // make it at most the size of the screen minus a 16 dp margin from each side
        val maxWidth: Float = Gdx.graphics.width - 2f * dpToPx(16)
        val maxHeight: Float = Gdx.graphics.height - 2f * dpToPx(16)

        // fitScale gets the screen size less a 16 dp margin on every side and the shadow
        // renderer's ratio; the one factor is applied to all three axes so the voxels keep their
        // proportions.
        val size: Float = fitScale(bounds, maxWidth, maxHeight, shadowRenderer.getRatio())
        val scale = Vector3(size, size, size)
        return scale
    }

    companion object Factory {

        fun create(data: ModelData2): VoxelModel {

            // A non-static mesh with room for vertexCount vertices and no indices, so triangles
            // come straight from consecutive vertices.
            val mesh = Mesh(
                false,
                data.vertexCount,
                0,
                VertexLayout.attributes)

            // Uploads the vertex array into the mesh.
            mesh.setVertices(data.vertices)

            // create model
            val builder = ModelBuilder()
            builder.begin()
            val material = Material(ColorAttribute.createDiffuse(Color.WHITE))
            // One part draws all vertices as GL_TRIANGLES; the white diffuse leaves per-vertex
            // colors unchanged.
            builder.part("part1", mesh, GL20.GL_TRIANGLES, 0, mesh.numVertices, material)
            val model = builder.end()

            return VoxelModel(
                model,
                instance = ModelInstance(model),
                cells = data.voxels,
                vertices = data.vertices,
                spacePool = data.spacePool,
                cellCount = data.voxelCount,
                aliveCells = data.voxelCount,
                hidden = data.hidden,
                bounds = data.bounds
            )
        }

    }
}
