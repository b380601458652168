/*
 * Turns model data already parsed by the asset manager's async step into a StoneModel. loadSync
 * claims the queued data for the file and builds a libGDX Model whose textures come from the
 * manager. It then scans the vertices each node references to give every node an axis-aligned
 * bounding box. Node transforms are not applied, so each box is built from the mesh's raw vertex
 * positions. Textures are detached from the model's disposables before it is returned.
 */
package app.level.block.loader

import world.stone.StoneModel
import app.model.removeInvisibleBlending
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.assets.loaders.ModelLoader
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.VertexAttributes.Usage
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import com.badlogic.gdx.graphics.g3d.model.data.ModelData
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider
import com.badlogic.gdx.math.collision.BoundingBox

class StoneLoader(
        resolver: FileHandleResolver,
        loader: G3dModelLoader
) : BaseStoneLoader(resolver, loader) {

    // Builds one bounding box per node from the positions of the vertices its parts reference.
    private fun createStoneModel(data: ModelData, model: Model): StoneModel {
        removeInvisibleBlending(model)
        val bounds = ArrayList<BoundingBox>(model.nodes.size)
        // One stride is computed from the first mesh and used for every part. For example,
        // Position, Normal and TextureCoordinates give 3+3+2 = 8 floats.
        val vertexSize = vertexSize(data.meshes[0])
        for (node in data.nodes) {
            logUnsupportedTransforms(node)
            val box = BoundingBox()
            // inf() leaves the box empty so the first ext() sets it exactly; a node with no parts
            // keeps this empty box.
            box.inf()
            bounds.add(box)
            for (nodePart in node.parts) {
                val (mesh, meshPart) = findMeshPart(data, nodePart)
                for (index in meshPart.indices) {
                    // Position is read as the first three floats of each vertex; with stride 8,
                    // index 5 reads vertices[40], [41] and [42].
                    val offset = index * vertexSize
                    val vertices = mesh.vertices
                    box.ext(vertices[offset], vertices[offset + 1], vertices[offset + 2])
                }
            }
        }
        return StoneModel(data.id, model, bounds)
    }

    override fun loadSync(
            manager: AssetManager,
            fileName: String?,
            file: FileHandle?,
            parameter: ModelLoader.ModelParameters?
    ): Model? {
        // items holds entries queued by the base loader's async step, and the lock guards it
        // against that other thread.
        var modelData: ModelData? = null
        synchronized(items) {
            val count = items.size
            for (i in 0 until count) {
                if (items[i].key == fileName) {
                    modelData = items[i].value
                    items.removeIndex(i)
                    // count was taken before the removal, so the loop must not go on.
                    break
                }
            }
        }
        // No queued data for this file name means there is nothing to build, so the asset yields
        // null.
        if (modelData == null) {
            return null
        }
        // AssetTextureProvider looks up texture paths through the manager, so those textures must
        // already be loaded by it.
        val model = Model(modelData, TextureProvider.AssetTextureProvider(manager))
        val stoneModel = createStoneModel(modelData!!, model)
        // Textures are owned by the asset manager, so the model must not dispose them.
        val iterator = model.managedDisposables.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() is Texture) {
                iterator.remove()
            }
        }
        return stoneModel
    }

    private fun findMeshPart(data: ModelData, nodePart: ModelNodePart): Pair<ModelMesh, ModelMeshPart> {
        var mesh: ModelMesh? = null
        var meshPart: ModelMeshPart? = null
        for (candidateMesh in data.meshes) {
            for (candidatePart in candidateMesh.parts) {
                if (candidatePart.id == nodePart.meshPartId) {
                    mesh = candidateMesh
                    meshPart = candidatePart
                    break
                }
            }
            if (mesh != null) {
                break
            }
        }
        // Returns the first mesh part whose id matches; if none matches, the !! throws a
        // NullPointerException.
        return Pair(mesh!!, meshPart!!)
    }

    // Number of floats per vertex: position, normal, tangent and binormal take 3, unpacked color 4,
    // packed color 1, texture coordinates and bone weights 2.
    private fun vertexSize(mesh: ModelMesh): Int {
        // Attributes of any other usage add nothing to the stride.
        var size = 0
        for (attribute in mesh.attributes) {
            size += when (attribute.usage) {
                Usage.Position, Usage.Normal, Usage.Tangent, Usage.BiNormal -> 3
                Usage.ColorUnpacked -> 4
                Usage.ColorPacked -> 1
                Usage.TextureCoordinates, Usage.BoneWeight -> 2
                else -> 0
            }
        }
        return size
    }
}
