/*
 * Turns a list of Treasures into a renderable voxel model. compute parses each Treasure's asset
 * file, merges the results into one VoxelModel, and builds ModelData from it. That ModelData holds
 * one mesh of the visible voxel faces, one white material, one node and a bounding box. transform
 * wraps that data in a libGDX Model inside a StoneModel. Mesh, part, material and node find each
 * other only through the string ids "mesh 1", "mesh part 1" and "material 1". Bounds are written
 * twice during the build: first from vertex extents in addMeshes, then replaced from the grid size
 * in addBounds.
 */
package app.gallery.preview

import app.model.animation.AsyncTask
import app.model.voxel.Direction
import app.model.voxel.Plane
import app.model.voxel.VoxelModel
import app.model.voxel.VoxelModel.RawVoxel
import app.model.voxel.VoxelModelMerger
import app.model.voxel.VoxelModelParser
import app.side.switchmaps.Grid
import app.side.switchmaps.Treasure
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20.GL_TRIANGLES
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.graphics.g3d.model.data.ModelData
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox
import com.badlogic.gdx.Gdx
import java.util.LinkedList
import org.json.JSONException
import world.stone.StoneModel

/**
 * An async task allowing the visualization of 3d objects
 */
class VoxelModelBuilder : AsyncTask<List<Treasure>, VoxelModelBuilder.VoxelModelData, StoneModel>() {
    /**
     * Builds the libGDX Model from the data that compute produced.
     */
    override fun transform(rawResult: VoxelModelData): StoneModel {
        return toBundle(rawResult)
    }

    /**
     * Parse errors from any asset surface here as JSONException, and no partial model is built.
     */
    @Throws(JSONException::class)
    override fun compute(params: List<Treasure>): VoxelModelData {
        return buildModelData(params)
    }

    /**
     * Each Treasure's asset is read as an internal file and parsed in list order, and the merger
     * combines all parsed models into one.
     */
    @Throws(JSONException::class)
    private fun loadScenes(list: List<Treasure>) : VoxelModel {
    //parsing + merging goes here
    val parser  = VoxelModelParser()
    val models = LinkedList<VoxelModel>()
    for (treasure in list) {
        val file = Gdx.files.internal(treasure.asset)
        models.add(parser.parse(file))
    }
    return VoxelModelMerger.merge(models)
}

    /**
     * ModelData that also carries a bounding box. Reading the bounds before setBounds throws,
     * because the field is lateinit.
     */
    class VoxelModelData : ModelData() {
    private lateinit var bounds: BoundingBox

    fun getBounds(): BoundingBox {
        return bounds
    }

    fun setBounds(bounds: BoundingBox) {
        this.bounds = bounds
    }
}

    /**
     * Creates one node whose part points at the mesh part and material by id. These ids must match
     * the ones set in addMeshes and addMaterial for the Model to link them.
     */
    private fun addNode (data : VoxelModelData) {
        val nodePart = ModelNodePart()
        nodePart.materialId = "material 1"
        nodePart.meshPartId = "mesh part 1"
        val nodes = ModelNode()
        nodes.id = ""
        nodes.meshId = "mesh 1"
        nodes.parts = Array(1){ nodePart }
        data.nodes.add(nodes)
    }

    /**
     * This creates and returns the model data of the given objects
     * everything of interests occurs in here (creation of the Model) (the creation of the mesh material and node)
     */
    @Throws(JSONException::class)
    fun buildModelData(list: List<Treasure>): VoxelModelData {
        val data = VoxelModelData()
        // The merged model feeds both the mesh builder and the bounds step.
        val finished = loadScenes(list)
        //creating the mesh and adding it to data
        addMeshes(finished, data)
        //creating the material
        addMaterial(data)
        //would create the node of the 3dObject
        addNode(data)
        //filling bounds with correct information
        addBounds(finished, data)
        // At this point the bounds are the grid-size box from addBounds, not the vertex extents
        // from addMeshes.
        return data
    }

    /**
     * Each Plane becomes 4 vertices of 10 floats (position 3, normal 3, color 4) and 6 indices.
     * For example, 2 quads give 80 floats and 12 indices.
     */
    private fun addMeshes(loaded: VoxelModel, data: VoxelModelData) {
        val quads = getFinished(loaded)
        //vertices (3 position elems, 3 normal elems, 4 color elems)
        val vertices = FloatArray(quads.size * 4 * 10)
        //6 elements create 2 triangles (2 triangles are needed to render a quad)
        val elements = ShortArray(quads.size * 6)
        var vertexOffset = 0
        var elementOffset = 0
        var currentVertex = 0
        val bounds: BoundingBox = BoundingBox()
        // inf resets the box to an empty state so that the first ext sets its real extent.
        bounds.inf()
        data.setBounds(bounds)

        //mapping
        for (quad in quads) {
            // Corners are written in the order 00, 10, 11, 01, so vertex numbers 0 to 3 go around
            // the quad.
            writeVertex(
                vertices,
                vertexOffset,
                quad.point00,
                quad.normal,
                quad.color
            )
            vertexOffset += 10
            writeVertex(
                vertices,
                vertexOffset,
                quad.point10,
                quad.normal,
                quad.color
            )
            vertexOffset += 10
            writeVertex(
                vertices,
                vertexOffset,
                quad.point11,
                quad.normal,
                quad.color
            )
            vertexOffset += 10
            writeVertex(
                vertices,
                vertexOffset,
                quad.point01,
                quad.normal,
                quad.color
            )
            vertexOffset += 10
            // a b
            // d c
            elements[elementOffset++] = currentVertex.toShort()
            elements[elementOffset++] = (currentVertex + 1).toShort()
            elements[elementOffset++] = (currentVertex + 2).toShort()
            elements[elementOffset++] = (currentVertex + 2).toShort()
            elements[elementOffset++] = (currentVertex + 3).toShort()
            elements[elementOffset++] = currentVertex.toShort()
            currentVertex += 4

            bounds.ext(quad.point00)
            bounds.ext(quad.point01)
            bounds.ext(quad.point10)
            bounds.ext(quad.point11)
        }

        //mesh part
        val part1 = ModelMeshPart()
        part1.id = "mesh part 1"
        // Every three consecutive indices form one triangle.
        part1.primitiveType = GL_TRIANGLES
        //setting the indices (rendering order of the vertices)
        part1.indices = elements

        //mesh
        val mesh = ModelMesh()
        mesh.id = "mesh 1"
        // The order and sizes must match writeVertex's layout: position 3, normal 3 and unpacked
        // color 4 floats, 10 floats per vertex.
        mesh.attributes = arrayOf<VertexAttribute>(
            VertexAttribute.Position(),
            VertexAttribute.Normal(),
            VertexAttribute.ColorUnpacked()
        )
        mesh.vertices = vertices
        mesh.parts = Array(1) { part1 }

        //adding
        data.meshes.add(mesh)
    }

    /**
     * The material references no textures, so the texture provider is not asked for any file. The
     * bounds are passed as a list with one entry.
     */
    fun toBundle(data: VoxelModelData): StoneModel {
        val model = Model(data, TextureProvider.FileTextureProvider())
        val immutable = listOf(data.getBounds())
        return StoneModel("", model, immutable)
    }

    /**
     * The box spans x and z centered on zero and y from 0 to height, matching the centering in
     * createQuad. For example, size 4 by 3 by 2 gives (-2,0,-1) to (2,3,1).
     */
    private fun addBounds(loaded: VoxelModel, data: VoxelModelData) {
        val bounds = BoundingBox()
        data.setBounds(bounds)
        bounds.inf()
        val size = loaded.size
        bounds.ext(
            -size.width * 1.0f / 2.0f, 0.0f,
            -size.depth * 1.0f / 2.0f
        )
        bounds.ext(
            size.width * 1.0f / 2.0f,
            size.height * 1.0f,
            size.depth * 1.0f / 2.0f
        )
    }
    /**
     * Writes 10 floats starting at i, and the caller advances i by 10 for each vertex.
     */
    private fun writeVertex(
        buffer: FloatArray,
        i: Int,
        point: Vector3,
        normal: Vector3,
        color: Color
    ) {
        buffer[i] = point.x
        buffer[i + 1] = point.y
        buffer[i + 2] = point.z
        buffer[i + 3] = normal.x
        buffer[i + 4] = normal.y
        buffer[i + 5] = normal.z
        buffer[i + 6] = color.r
        buffer[i + 7] = color.g
        buffer[i + 8] = color.b
        buffer[i + 9] = color.a
    }

    /**
     * Collects the visible faces of all voxels as quads
     */
    private fun getFinished(model: VoxelModel) : List<Plane> {
        // Each non-empty cell is tried in five directions (Front, Back, Left, Right, Top) and
        // Bottom is not requested, so the result has at most five quads per voxel.
        val quads = LinkedList<Plane>()

        val grid = model.voxels
        val palette = model.palette

        grid.forEach { x, y, z, voxel ->
            if (voxel == null) {
                return@forEach
            }
            var quad = createQuad(x, y, z, grid, palette, Direction.Front)
            if (quad != null) { quads.add(quad) }
            quad = createQuad(x, y, z, grid, palette, Direction.Back)
            if (quad != null) { quads.add(quad) }
            quad = createQuad(x, y, z, grid, palette, Direction.Left)
            if (quad != null) { quads.add(quad) }
            quad = createQuad(x, y, z, grid, palette, Direction.Right)
            if (quad != null) { quads.add(quad) }
            quad = createQuad(x, y, z, grid, palette, Direction.Top)
            if (quad != null) { quads.add(quad) }

        }
        return quads
    }

    private fun createQuad(
        x: Int,
        y: Int,
        z: Int,
        grid: Grid<RawVoxel>,
        palette: List<Color>,
        direction: Direction
    ) : Plane? {
        // The face is skipped when the grid reports a value for this cell in that direction.
        if (grid.hasValueAt(x, y, z, direction)) {
            return null
        }

        // x and z are shifted by half the grid size to center the model, while y is not, so the
        // model sits on y = 0. For example, width 4 puts x=0 at -2.
        val centx = x - grid.width / 2.0f
        val centz = z - grid.depth / 2.0f
        // Four separate vectors are needed because each corner gets its own offset, and add
        // changes a vector in place.
        val point00 = Vector3(centx, y.toFloat(), centz)
        val point01 = Vector3(centx, y.toFloat(), centz)
        val point10 = Vector3(centx, y.toFloat(), centz)
        val point11 = Vector3(centx, y.toFloat(), centz)
        val normal = Vector3()

        // Each branch moves the corners onto one face of the unit cube at the cell and sets its
        // outward normal.
        when (direction) {
            Direction.Front -> {
                point00.add(0.0f, 0.0f, 1.0f)
                point10.add(1.0f, 0.0f, 1.0f)
                point11.add(1.0f, 1.0f, 1.0f)
                point01.add(0.0f, 1.0f, 1.0f)
                // Unit vector pointing out of the face
                normal.set(0.0f, 0.0f, 1.0f)
            }
            Direction.Back -> {
                point00.add(1.0f, 0.0f, 0.0f)
                point10.add(0.0f, 0.0f, 0.0f)
                point11.add(0.0f, 1.0f, 0.0f)
                point01.add(1.0f, 1.0f, 0.0f)
                // Unit vector pointing out of the face
                normal.set(0.0f, 0.0f, -1.0f)
            }
            Direction.Left -> {
                point00.add(0.0f, 0.0f, 0.0f)
                point10.add(0.0f, 0.0f, 1.0f)
                point11.add(0.0f, 1.0f, 1.0f)
                point01.add(0.0f, 1.0f, 0.0f)
                // Unit vector pointing out of the face
                normal.set(-1.0f, 0.0f, 0.0f)
            }
            Direction.Right -> {
                point00.add(1.0f, 0.0f, 1.0f)
                point10.add(1.0f, 0.0f, 0.0f)
                point11.add(1.0f, 1.0f, 0.0f)
                point01.add(1.0f, 1.0f, 1.0f)
                // Unit vector pointing out of the face
                normal.set(1.0f, 0.0f, 0.0f)
            }
            Direction.Top -> {
                point00.add(0.0f, 1.0f, 1.0f)
                point10.add(1.0f, 1.0f, 1.0f)
                point11.add(1.0f, 1.0f, 0.0f)
                point01.add(0.0f, 1.0f, 0.0f)
                // Unit vector pointing out of the face
                normal.set(0.0f, 1.0f, 0.0f)
            }
            Direction.Bottom -> {
                point00.add(0.0f, 0.0f, 0.0f)
                point10.add(1.0f, 0.0f, 0.0f)
                point11.add(1.0f, 0.0f, 1.0f)
                point01.add(0.0f, 0.0f, 1.0f)
                // Unit vector pointing out of the face
                normal.set(0.0f, -1.0f, 0.0f)
            }
            else -> {
                //for linting
                Unit
            }
        }
        // The cell is non-null here because getFinished only calls this for occupied cells.
        val v = grid.getAt(x, y, z)!!
        // colorIndex selects the palette entry, and an index outside the palette throws.
        val color = palette.get(v.colorIndex)

        return Plane(
            point00, point10, point11, point01,
            normal, color
        )
    }

    /**
     * The diffuse color is white, so the colors come from the per-vertex palette colors written
     * into the mesh.
     */
    private fun addMaterial(data: VoxelModelData) {
        val materials = data.materials
        val material = ModelMaterial()
        material.id = "material 1"
        material.diffuse = Color.WHITE
        materials.add(material)
    }}
