/*
 * Reads and merges voxel model files, places the result inside a padded grid and turns it into a
 * vertex buffer. compute runs generate and then buildMesh. generate lays out the grid, removes
 * voxels the flood fill leaves hidden and fills the remaining cells from the biome or an
 * excavation, and buildMesh writes the visible faces and keeps spare room in a free list.
 * transform wraps the data as a VoxelModel, and updateMesh later rewrites such a model's buffer
 * from its current cells.
 */
package app.layout

import app.model.animation.AsyncTask
import app.model.voxel.Dimensions
import app.model.voxel.Direction
import app.model.voxel.VoxelModelMerger
import app.model.voxel.VoxelModelParser
import app.side.switchmaps.Excavation
import app.side.switchmaps.Grid
import app.side.switchmaps.Point3
import app.side.view.switchmaps.ExpiringVoxel
import app.side.view.switchmaps.ModelData2
import app.side.view.switchmaps.SideMap
import app.side.view.switchmaps.VertexLayout
import app.side.view.switchmaps.Voxel
import app.side.view.switchmaps.VoxelModel
import app.side.view.switchmaps.VoxelQuad
import app.side.view.switchmaps.VoxelType
import app.terrain.Biome
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.collision.BoundingBox
import org.json.JSONException
import java.util.LinkedList

class VoxelModelLoader : AsyncTask<VoxelModelLoader.LoadParams, ModelData2, VoxelModel>() {

    @Throws(JSONException::class)
    override fun compute(params: LoadParams): ModelData2 {
        val data = ModelData2()
        generate(data, readRawVoxels(params), params.excavation, params.biome)
        buildMesh(data)
        return data
    }

    @Throws(JSONException::class)
    private fun readRawVoxels(params: LoadParams): app.model.voxel.VoxelModel {
        val models = LinkedList<app.model.voxel.VoxelModel>()
        val parser = VoxelModelParser()
        for (path in params.paths) {
            val file = Gdx.files.internal(path)
            models.add(parser.parse(file))
        }
        return VoxelModelMerger.merge(models)
    }

    private fun buildMesh(data: ModelData2) {
        val visible = collectVisibleQuads(data.voxels, data.hidden)
        // Spare room for quads that become visible later
        val sideVertices = (data.voxels.width * 2 * data.voxels.height + data.voxels.width * 2 * data.voxels.depth + data.voxels.height * 2 * data.voxels.depth).toInt()
        // Each quad needs six vertices because writeTo emits two triangles. For example, a 10x4x6
        // grid reserves 10*2*4 + 10*2*6 + 4*2*6 = 248 quads beyond the visible ones.
        data.vertexCount = (visible.size + sideVertices) * 6
        data.vertices = FloatArray(data.vertexCount * VertexLayout.stride)
        var offset = 0
        for (quad in visible) {
            quad.writeTo(data.vertices, offset)
            // index records the float offset where the quad starts, while a quad that is never
            // written keeps -1.
            quad.index = offset
            offset += VertexLayout.stride * 6
        }
        data.spacePool = FreeList()
        // Everything after the last written quad goes to the free list as a single span.
        data.spacePool.addSpan(Span(offset, data.vertices.size - offset))
    }

    private fun generate(data: ModelData2, raw: app.model.voxel.VoxelModel, excavation: Excavation?, biome: Biome) {
        val bounds = raw.voxels.computeBounds()
        val layout = planGrid(bounds.size, biome)
        val dims = layout.bounds
        data.voxels = Grid(dims.width, dims.height, dims.depth)
        raw.voxels.forEachNonNull { x, y, z, rawVoxel ->
            val color = raw.palette.get(rawVoxel.colorIndex)
            // Subtracting bounds.min moves the model's lowest corner to zero, and each axis is
            // then offset by the layout's total margin on the Left, Bottom and Back sides.
            val voxel = Voxel.createTreasure(
                    x - bounds.min.x + layout.totalMargin(Direction.Left),
                    y - bounds.min.y + layout.totalMargin(Direction.Bottom),
                    z - bounds.min.z + layout.totalMargin(Direction.Back),
                    color, dims)
            data.voxels.setAt(voxel.coordinates, voxel)
        }
        // Cells still true in the mask were not reached by the flood, so any voxel in them is
        // cleared on the next line and the biome fill skips them.
        data.hidden = FloodFill().createMask(data.voxels)
        data.voxels.forEachNonNull { x, y, z, voxel -> if (data.hidden.getAt(x, y, z) == true) data.voxels.setAt(x, y, z, null) }
        computeBounds(data)
        fillVoxels(data, layout, excavation, biome)
    }

    override fun transform(data: ModelData2): VoxelModel {
        return VoxelModel.create(data)
    }

    private fun computeBounds(data: ModelData2) {
        // Extending an empty box by these two corners gives a box centred on the origin, matching
        // createQuads, which shifts every cell by half the grid size.
        data.bounds = BoundingBox().inf()
        data.bounds.ext(-data.voxels.width / 2f, -data.voxels.height / 2f, -data.voxels.depth / 2f)
        data.bounds.ext(data.voxels.width / 2f, data.voxels.height / 2f, data.voxels.depth / 2f)
    }

    private fun collectVisibleQuads(voxels: Grid<Voxel>, hidden: Grid<Boolean>): List<VoxelQuad> {
        val quads = LinkedList<VoxelQuad>()
        voxels.forEachNonNull { x, y, z, voxel ->
            if (!voxel.isDead) {
                for (dir in Direction.values()) {
                    // Faces between two voxels or facing hidden space are skipped, and dead voxels
                    // contribute no faces at all.
                    if (!voxels.hasValueAt(x, y, z, dir) && hidden.getAt(x, y, z, dir) != true) {
                        quads.add(voxel.sides[dir])
                    }
                }
            }
        }
        return quads
    }

    private fun planGrid(dims: Dimensions, biome: Biome): Layout {
        val width = dims.width
        val height = dims.height
        val depth = dims.depth

        var innerX = width + 2
        var innerY = height + 2
        var innerZ = depth + 2

        // Grow each axis so that none is much smaller than the others
        innerX = scaleIfSparse(innerX, innerY, MIN_INNER_DENSITY)
        // For example, a 10x2x10 model starts at 12, 4, 12, and Y is raised to rint(12*0.8) = 10,
        // after which every later check passes and the result is 12, 10, 12. Each check runs once
        // in this order, so a later raise is not compared again with earlier axes.
        innerY = scaleIfSparse(innerY, innerX, MIN_INNER_DENSITY)
        innerX = scaleIfSparse(innerX, innerZ, MIN_INNER_DENSITY)
        innerZ = scaleIfSparse(innerZ, innerX, MIN_INNER_DENSITY)
        innerY = scaleIfSparse(innerY, innerZ, MIN_INNER_DENSITY)
        innerZ = scaleIfSparse(innerZ, innerY, MIN_INNER_DENSITY)

        val totalX = innerX - width
        val totalY = innerY - height
        val totalZ = innerZ - depth

        // The start side gets the smaller half of each total, so an odd total of 3 gives 1 at the
        // start and 2 at the end.
        val startMargins = SideMap<Int>()
        startMargins.left = totalX / 2
        startMargins.right = totalX - startMargins.left
        startMargins.bottom = totalY / 2
        startMargins.top = totalY - startMargins.bottom
        startMargins.back = totalZ / 2
        startMargins.front = totalZ - startMargins.back

        val endMargins = SideMap<Int>()
        // A biome with a bonus material adds one cell on every side, and this padding appears only
        // in endMargins.
        val displayPadding = if (biome.bonusMaterial != null) 1 else 0
        innerX += displayPadding * 2
        innerY += displayPadding * 2
        innerZ += displayPadding * 2
        for (dir in Direction.values()) {
            endMargins[dir] = displayPadding
        }

        return Layout(Dimensions(innerX, innerY, innerZ), startMargins, endMargins)
    }

    private fun scaleIfSparse(dim: Int, other: Int, ratio: Float): Int {
        if (dim.toFloat() / other < ratio) {
            // Math.rint rounds halves to even, so 2.5 becomes 2 and 3.5 becomes 4.
            return Math.rint((other * ratio).toDouble()).toFloat().toInt()
        }
        return dim
    }

    private fun fillVoxels(data: ModelData2, layout: Layout, excavation: Excavation?, biome: Biome) {
        data.voxelCount = 0
        if (excavation == null) {
            app.layout.generate(data.voxels, layout, biome).forEach { x, y, z, material ->
                if (data.hidden.getAt(x, y, z) == false && !data.voxels.hasValueAt(x, y, z) && material != null) {
                    data.voxels.setAt(x, y, z, Voxel.createCell(Point3(x, y, z), material.color, layout.bounds, material.health, material))
                    data.voxelCount++
                }
            }
        } else {
            for (voxel in excavation.voxels) {
                // Excavation voxels are set without checking the hidden mask, and voxelCount is
                // then taken from the list size.
                data.voxels.setAt(voxel.position, Voxel.createCell(voxel.position, voxel.material.color, layout.bounds, voxel.material.health, voxel.material))
            }
            data.voxelCount = excavation.voxels.size
        }
    }

    fun updateMesh(model: VoxelModel) {
        var offset = 0
        model.aliveCells = 0
        // Each voxel of type Shit gets its health reset from its ExpiringVoxel appearance and is
        // counted as alive, while other voxels are not counted.
        model.cells.forEachNonNull { _, _, _, voxel ->
            if (voxel.type === VoxelType.Shit) {
                voxel.health = (voxel.appearance as ExpiringVoxel).expiry.health
                model.aliveCells++
            }
        }
        // Quads are rewritten from offset 0 into the existing array, whose size buildMesh chose.
        // The whole array is then uploaded to the first mesh, and the free list is reset to the
        // tail after the last quad.
        for (quad in collectVisibleQuads(model.cells, model.hidden)) {
            quad.writeTo(model.vertices, offset)
            quad.index = offset
            offset += VertexLayout.stride * 6
        }
        model.model.meshes.first().setVertices(model.vertices)
        model.spacePool.clear()
        model.spacePool.addSpan(Span(offset, model.vertices.size - offset))
    }

    /**
     * A null excavation means the map is generated from the biome.
     */
    class LoadParams(val paths: List<String>, val biome: Biome, val excavation: Excavation?)

    companion object {
        private const val MIN_INNER_DENSITY = 0.8f
    }
}
