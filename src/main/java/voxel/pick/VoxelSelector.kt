/*
 * Picks a voxel under a ray, damages the cube of voxels around it, and removes dead voxels from
 * the mesh. pickVoxel filters RayIntersector's hit, and selectVoxels runs collectVoxels and then
 * applySelection. applySelection frees each dead voxel's face quads in the shared vertex array and
 * gives its neighbours new faces on the exposed sides. Slots come from and return to
 * model.spacePool, and vertexBuffer is scratch space shared by both steps.
 */
package voxel.pick

import app.common.copyFloats
import app.common.MathUtils
import app.layout.Span
import app.model.voxel.Direction
import app.side.switchmaps.Grid
import app.side.switchmaps.Point3
import app.side.view.switchmaps.VertexLayout
import app.side.view.switchmaps.Voxel
import app.side.view.switchmaps.VoxelModel
import app.side.view.switchmaps.VoxelType
import app.tools.ToolSnapshot
import com.badlogic.gdx.math.collision.Ray
import java.util.LinkedList

class VoxelSelector {
    /**
     * Grid of voxels from cacheable batches; it is kept across calls until clearCache, a
     * non-cacheable batch or a grid size change.
     */
    private var lastSelection: Grid<Voxel>? = null
    /**
     * Holds one quad slot's floats; it is zeroed when clearing a face and overwritten when writing
     * a neighbour face.
     */
    private val vertexBuffer = FloatArray(VertexLayout.vertexSize)
    private val rayIntersector = RayIntersector()

    /**
     * The hit is kept only if its cell exists and is neither dead nor of type Treasure.
     */
    fun pickVoxel(ray: Ray,
                  model: VoxelModel,
                  progress: ToolSnapshot): Intersection? {
        return rayIntersector.intersect(ray, model)
            ?.let { hit ->
                model.cells.getOrNull(hit.xyz)
                    ?.let { end -> hit.takeIf { end.type != VoxelType.Treasure && !end.isDead } }
            }
    }

    fun selectVoxels(intersection: Intersection,
                     model: VoxelModel,
                     progress: ToolSnapshot): ResultHolder {
        // Expects the intersection's cell to exist, as it does for hits returned by pickVoxel.
        val end = model.cells.getAt(intersection.xyz)!!
        val result = collectVoxels(end, model, progress)

        // With more than one voxel this takes the non-cacheable path and drops any cached
        // selection.
        applySelection(result, model)
        return ResultHolder(result)
    }

    fun applySelection(voxels: List<Voxel>, model: VoxelModel, cacheable: Boolean = false) {
        // A single voxel patches the mesh face by face; batches skip per-face updates and upload
        // the whole vertex array once at the end, even for an empty list.
        if (voxels.size == 1) {
            if (voxels.first().isDead) {
                updateVoxelFaces(model, voxels.first(), true)
            }
        } else {
            if (cacheable) {
                val cache = lastSelection
                if (cache == null || cache.width != model.cells.width || cache.height != model.cells.height || cache.depth != model.cells.depth) {
                    lastSelection = Grid(model.cells.width, model.cells.height, model.cells.depth)
                }
                // Adds this batch to the cache, so neighbours that are cached and dead get no new
                // face.
                voxels.forEach { voxel -> lastSelection!!.setAt(voxel.coordinates, voxel) }
            } else {
                lastSelection = null
            }
            voxels
                .filter { it.isDead }
                .forEach { target ->
                    updateVoxelFaces(model, target, false, lastSelection)
                }
            // One full upload covers every slot changed in the loop above.
            model.model.meshes.first().setVertices(model.vertices)
        }
    }

    fun clearCache() {
        lastSelection = null
    }

    private fun updateVoxelFaces(model: VoxelModel, voxel: Voxel, updateMesh: Boolean, cache: Grid<Voxel>? = null) {
        buildVertices(model, voxel, updateMesh)
        // Runs once per call, and callers pass only dead voxels.
        model.aliveCells--
        Direction.values()
            .forEach { side ->
                if (cache == null || cache.getAt(voxel.coordinates, side)?.isDead != true) {
                    updateNeighbor(voxel.coordinates, model, side, updateMesh)
                }
            }
    }

    private fun collectVoxels(voxel: Voxel, model: VoxelModel, progress: ToolSnapshot): List<Voxel> {
        // A diameter of 1 or less damages just the hit voxel, without the isBreakable check used
        // for larger areas.
        if (progress.config.diameter <= 1) {
            voxel.damage(progress.config.damage)
            return listOf(voxel)
        }

        val grid = model.cells
        val (x, y, z) = voxel.coordinates.let { Triple(it.x, it.y, it.z) }
        val result = LinkedList<Voxel>()
        // Cube bounds are clamped to the grid: diameter 3 at x = 5 gives 4..6; diameter 4 gives
        // 3..6, one more cell below than above; diameter 3 at x = 0 gives 0..1.
        val padding = progress.config.diameter / 2
        val upperX = MathUtils.minInt(x - padding + progress.config.diameter - 1, grid.width - 1)
        val lowerX = MathUtils.maxInt(x - padding, 0)
        val upperY = MathUtils.minInt(y - padding + progress.config.diameter - 1, grid.height - 1)
        val lowerY = MathUtils.maxInt(y - padding, 0)
        val upperZ = MathUtils.minInt(z - padding + progress.config.diameter - 1, grid.depth - 1)
        val lowerZ = MathUtils.maxInt(z - padding, 0)
        (lowerX..upperX)
            .forEach { xi ->
                (lowerY..upperY)
                    .forEach { yi ->
                        (lowerZ..upperZ)
                            .forEach { zi ->
                                grid.getOrNull(xi, yi, zi)
                                    ?.takeIf { it.isBreakable() }
                                    ?.let { newVoxel ->
                                        newVoxel.damage(progress.config.damage)
                                        // Every damaged voxel is returned, dead or not;
                                        // applySelection acts only on those now dead.
                                        result.add(newVoxel)
                                    }
                            }
                    }
            }
        return result
    }

    private fun buildVertices(model: VoxelModel, voxel: Voxel, updateMesh: Boolean) {
        // Zeroed so each freed slot is overwritten with empty vertices.
        vertexBuffer.fill(0f)
        val grid = model.vertices
        Direction.values()
            .forEach { side ->
                val quad = voxel.sides[side]
                if (quad.hasIndex()) {
                    // Copies the buffer into the model's vertex array at the quad's offset.
                    vertexBuffer.copyFloats(grid, quad.index)
                    if (updateMesh) {
                        model.mesh.updateVertices(quad.index, vertexBuffer)
                    }

                    // The slot's span goes back to the pool, and index -1 marks the face as having
                    // no slot.
                    model.spacePool.addSpan(Span(quad.index, vertexBuffer.size))
                    quad.index = -1
                }
            }
    }

    private fun updateNeighbor(point: Point3, model: VoxelModel, direction: Direction, updateMesh: Boolean) {
        val neighbor = model.cells.getAt(point, direction)
        if (neighbor == null) return
        if (neighbor.isDead) return

        val oppFace = neighbor.sides[direction.opposite()]
        // The neighbour's face that points back at the removed voxel becomes visible and needs a
        // slot.
        oppFace.index = model.spacePool.allocate()

        // -1 means the pool had no space, so the face stays without vertices.
        if (oppFace.index == -1) return
        // Writes the face into the buffer, then copies it into the vertex array at its new slot.
        oppFace.writeTo(vertexBuffer, 0)
        vertexBuffer.copyFloats(model.vertices, oppFace.index)
        if (updateMesh) {
            model.mesh.updateVertices(oppFace.index, vertexBuffer)
        }
    }

    data class ResultHolder(val voxels: List<Voxel>) {
        fun isNotEmpty(): Boolean {
            return voxels.isNotEmpty()
        }
    }
}
