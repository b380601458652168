/*
 * Loads a StoneCatalog from a directory of .g3dbm model files for libGDX's AssetManager.
 * getDependencies parses every model, stores the result in pendingData and queues each referenced
 * texture. loadSync then merges each file's mesh parts into one unindexed, transformed vertex
 * buffer per section. While merging, it skips treasure parts whose treasure is cleared and turns
 * uncleared ones into Stone entries with their own bounds and vertex range. pendingData carries
 * the parsed data between the two calls, so one load has to finish before the next getDependencies
 * starts.
 */
package app.level.block.loader

import timber.log.Timber
import app.billing.BillingKeys
import app.gdx.util.getTexture
import app.gallery.scene.TreasureData
import world.stone.Stone
import world.stone.StoneCatalog
import world.stone.StoneSection
import app.treasure.TreasureRepository
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetDescriptor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader
import com.badlogic.gdx.assets.loaders.FileHandleResolver
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import com.badlogic.gdx.graphics.g3d.model.data.ModelData
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder
import com.badlogic.gdx.math.collision.BoundingBox
import java.util.LinkedList

/**
 * The resolver goes to the base loader, modelLoader parses the .g3dbm files, and repository
 * supplies the treasure state used to pick which parts stay.
 */
class BlockModelLoader(
    resolver: FileHandleResolver,
    private val modelLoader: G3dModelLoader,
    private val repository: TreasureRepository
) : AsynchronousAssetLoader<StoneCatalog, BlockLoaderParams>(resolver) {
    /**
     * Set by getDependencies, then consumed and cleared by loadSync; AssetManager calls these in
     * that order for one asset, and the !! in loadSync relies on it.
     */
    private var pendingData: StoneLoadData? = null
    // fallback texture parameters when none are given
    private val params = BlockLoaderParams()

    /**
     * Left empty because parsing already happens in getDependencies, and the mesh and model
     * creation must run in loadSync on the render thread.
     */
    override fun loadAsync(manager: AssetManager, fileName: String, file: FileHandle, parameter: BlockLoaderParams?) {}

    override fun loadSync(manager: AssetManager, fileName: String, file: FileHandle, parameter: BlockLoaderParams?): StoneCatalog {
        val data = pendingData!!
        val catalog = buildModels(data, manager)
        // Clearing drops the parsed model data once the catalog has been built from it.
        pendingData = null

        // textures belong to the asset manager, so the models must not dispose them
        for (section in catalog.sections) {
            // Removing the texture entries keeps Model.dispose from disposing textures that the
            // AssetManager still tracks as dependencies.
            val it = section.model.getManagedDisposables().iterator()
            while (it.hasNext()) {
                if (it.next() is Texture) {
                    it.remove()
                }
            }
        }

        return catalog
    }

    override fun getDependencies(fileName: String, file: FileHandle, parameter: BlockLoaderParams?): com.badlogic.gdx.utils.Array<AssetDescriptor<*>> {
        pendingData = loadBlockData(fileName)
        val deps = com.badlogic.gdx.utils.Array<AssetDescriptor<*>>()
        // The caller's texture settings are used when given; otherwise the Nearest/Repeat defaults
        // of the private params apply to every texture.
        val textureParams: TextureLoader.TextureParameter = if (parameter != null) parameter.params else this.params.params
        for (mesh in pendingData!!.data) {
            for (mat in mesh.materials) {
                if (mat.textures != null) {
                    for (texture in mat.textures) {
                        // Each texture becomes a dependency, so the AssetManager has it loaded
                        // before loadSync asks for it.
                        deps.add(AssetDescriptor(texture.fileName, Texture::class.java, textureParams))
                    }
                }
            }
        }
        return deps
    }

    // parses every model file of the directory and collects the ids of treasures not cleared yet
    private fun loadBlockData(dir: String): StoneLoadData {
        // Only files ending in .g3dbm directly in the internal directory are read; an empty
        // directory yields a catalog with no sections.
        val handles = Gdx.files.internal(dir).list(".g3dbm")
        val paths = handles.mapIndexed { _, it ->
            "$dir/${it.name()}"
        }
        val modelData = LinkedList<ModelData>()
        paths.forEach { path ->
            val file = Gdx.files.internal(path)
            modelData.add(modelLoader.parseModel(file))
        }
        // blockingFirst waits for the repository's first emission; the resulting stoneIds are
        // later matched against node ids.
        val ids = repository.getAllTreasures().blockingFirst().asSequence().filter { !it.isCleared }.map { it.stoneId }.toList()
        return StoneLoadData(modelData, ids)
    }

    private fun buildModels(data: StoneLoadData, manager: AssetManager): StoneCatalog {
        val sections = ArrayList<StoneSection>(data.data.size)
        // stone catalog
        val stoneMap = HashMap<String, Stone>()
        data.data.forEach { modelData ->
            val ret = buildPart(modelData, data.ids, manager)
            sections.add(ret.first)
            ret.second.forEach {
                // A stone id found in several sections keeps the last one in the map, while each
                // section still keeps its own list.
                stoneMap[it.id] = it
            }
        }

        logVertexCount(sections)
        return StoneCatalog(sections, stoneMap)
    }

    private fun buildPart(
        data: ModelData,
        ids: List<String>,
        manager: AssetManager
    ): Pair<StoneSection, List<Stone>> {
        // counting vertices (not indices)
        val meshes = data.meshes
        // This must apply the same rule as the skip in the copy loop, because final is sized from
        // this sum. Each index becomes one copied vertex, so parts of 36 and 6 indices give count
        // 42 and 336 floats.
        val count = meshes.asSequence().map { it.parts }.flatMap { it.asSequence() }.filter {
            val node = findNodeByMeshPart(data.nodes, it.id)
            val id = node.id
            // treasure parts count only while their treasure is not cleared
            if (TreasureData.names.contains(id)) {
                ids.contains(id)
            } else {
                true
            }
        }.fold(0) { acc, part -> acc + part.indices.size }
        // float array have 8 components that we need to copy over
        val final = FloatArray(count * 8)
        // merge models
        // final offset of final array
        var index = 0
        // bounds of the whole section
        val fullBounds = BoundingBox()
        fullBounds.inf()
        var partBounds: BoundingBox? = null
        var startIndex = 0

        val stones = LinkedList<Stone>()
        meshes.forEachIndexed { _, mesh ->
            val parts = mesh.parts

            parts.forEachIndexed { _, part ->
                // part have to have nodes too for transformation
                val node = findNodeByMeshPart(data.nodes, part.id)
                // Only nodes whose id is a treasure name get a Stone; all other parts are merged
                // without one.
                val hasCollision = TreasureData.names.contains(node.id)
                if (hasCollision) {
                    // skip treasure parts whose treasure is already cleared
                    if (!ids.contains(node.id)) return@forEachIndexed
                    // creates new bounds for one piece of collision
                    partBounds = BoundingBox()
                    partBounds!!.inf()
                    // index counts floats, so dividing by 8 gives the stone's first vertex in the
                    // merged mesh; for example, index 336 gives vertex 42.
                    startIndex = index / 8
                }
                part.indices.forEach { indexOfVertexIndex ->
                    // copy the 8 components of the vertex:
                    // position 3
                    // normal 3
                    // uv 2
                    for (j in 0..7) {
                        // Indices are expanded, so a shared vertex is copied once per use, and the
                        // result draws without an index buffer.
                        final[index + j] = mesh.vertices[indexOfVertexIndex * 8 + j]
                    }

                    // apply the node translation and mirror x and z
                    final[index] = -(final[index] + node.translation.x)
                    final[index + 1] += node.translation.y
                    final[index + 2] = -(final[index + 2] + node.translation.z)

                    // Normals get the same turn as positions so lighting matches the moved
                    // geometry.
                    final[index + 3] = -final[index + 3]
                    // don't need to change y normal
                    final[index + 5] = -final[index + 5]
                    // uv don't need to change either

                    // grow the bounds
                    fullBounds.ext(final[index], final[index + 1], final[index + 2])
                    // partBounds is null outside treasure parts, so in that case only the section
                    // bounds grow.
                    partBounds?.ext(final[index], final[index + 1], final[index + 2])
                    index += 8

                }
                // a treasure part becomes a stone of its own
                if (hasCollision) {
                    // meshSize is the part's index count, which equals the number of vertices this
                    // part added.
                    stones += Stone(
                        id = node.id,
                        bounds = partBounds!!,
                        meshOffset = startIndex,
                        meshSize = part.indices.size
                    )
                    // Reset so that a later non-treasure part does not extend this stone's bounds.
                    partBounds = null
                }


            }
        }

        val model = buildModel(data, final, count, manager)
        val section = StoneSection(model, fullBounds, stones)
        return Pair(section, stones)
    }

    private fun buildModel(
        data: ModelData,
        mergedVertices: FloatArray,
        count: Int,
        manager: AssetManager
    ): Model {
        // attributes of default part
        val attr = data.meshes[0].attributes
        // The first mesh's attributes describe the whole merged buffer, which the copy loop
        // assumes has 8 floats per vertex; the mesh is static, holds count vertices and has no
        // indices.
        val mesh = Mesh(true, count, 0, *attr)
        mesh.setVertices(mergedVertices)
        // Every section is drawn with the first texture of its first material, fetched from the
        // manager where getDependencies queued it.
        val v = data.materials[0].textures[0].fileName
        val texture = manager.getTexture(v)
        // A white diffuse colour leaves the texture colours as they are.
        val material = Material(TextureAttribute.createDiffuse(texture), ColorAttribute.createDiffuse(Color.WHITE));
        val builder = ModelBuilder()
        builder.begin()
        // One triangle part spans vertices 0 to count, so whole triangles need count to be a
        // multiple of three.
        builder.part("part1", mesh, GL20.GL_TRIANGLES, 0, count, material)

        return builder.end()
    }

    /**
     * Returns the first node that has any part using this mesh part id; when none does it throws
     * NullPointerException, which aborts the load.
     */
    private fun findNodeByMeshPart(nodes: com.badlogic.gdx.utils.Array<ModelNode>, meshPartId: String): ModelNode {
        for (node in nodes) {
            node.parts.forEach {
                if (it.meshPartId == meshPartId) {
                    return node
                }
            }
        }
        throw NullPointerException()
    }

    private fun logVertexCount(infos: List<StoneSection>) {
        // Runs only in test mode; each section's first mesh holds the count vertices built in
        // buildPart.
        if (BillingKeys.isTestMode()) {
            var total = 0
            val builder = StringBuilder()
            builder.append("Vertices count :\n")
            infos.forEach {
                val mesh = it.model.meshes[0] as Mesh
                val c = mesh.numVertices
                total += c
                builder.append("object : $c\n")
            }
            builder.append("TOTAL : $total")
            Timber.d(builder.toString())
        }
    }
}
