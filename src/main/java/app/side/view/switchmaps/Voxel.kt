/*
 * Represents one grid cell of a voxel model, with its face quads, health and appearance. The
 * Factory builds Treasure cells with a fixed health of 100 and Shit cells with the given health
 * and an ExpiringVoxel appearance, both placed by computeCenter. Damage lowers health down to
 * zero, and a Shit cell at zero health counts as dead and is no longer breakable.
 */
package app.side.view.switchmaps

import app.side.switchmaps.Point3
import app.model.voxel.Dimensions
import app.model.voxel.Direction
import app.terrain.Material2
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector3
import kotlin.math.max

class Voxel(
    val coordinates: Point3,
    val type: VoxelType,
    val position: Vector3,
    val sides: SideMap<VoxelQuad>,
    var health: Int,
    val appearance: VoxelAppearance
) {

    fun isBreakable(): Boolean { return type == VoxelType.Shit && !isDead }

    /**
     * Reads the color from the left face quad only.
     */
    fun getColor(): Color { return sides.left.color }

    /**
     * Returns true as soon as any face quad reports an index, false when none does.
     */
    fun hasFilledSide(): Boolean { Direction.values().forEach { if (sides[it].hasIndex()) return true }; return false }
    /**
     * Treasure voxels are never dead, whatever their health.
     */
    val isDead: Boolean get() = type == VoxelType.Shit && health <= 0

    fun damage(amount: Int) {

        health -= amount
        // Clamped so health never goes below zero; e.g. health 5 and damage 8 give 0.
        health = max(0, health)
    }

    companion object Factory {

        fun createTreasure(
            x: Int,
            y: Int,
            z: Int,
            color: Color,
            dims: Dimensions
        ): Voxel {

            val coords = Point3(x, y, z)
            return Voxel(coords, VoxelType.Treasure, computeCenter(coords, dims), VoxelQuad.createQuads(coords, dims, color), 100, VoxelAppearance(color))
        }

        fun createCell(
            coords: Point3,
            color: Color,
            dims: Dimensions,
            health: Int,
            expiryMaterial: Material2
        ): Voxel {

            return Voxel(coords, VoxelType.Shit, computeCenter(coords, dims), VoxelQuad.createQuads(coords, dims, color), health, ExpiringVoxel(color, expiryMaterial))
        }

        /**
         * Shifts the grid so its middle sits at the origin, then moves to the cell center. E.g.
         * width 4: x 0 gives -2 + 0 + 0.5 = -1.5, x 3 gives 1.5.
         */
        fun computeCenter(coords: Point3, dims: Dimensions): Vector3 {

            val mxWidth = -(dims.width * 1f) / 2f
            val mxHeight = -(dims.height * 1f) / 2f
            val mxDepth = -(dims.depth * 1f) / 2f

            val x = mxWidth + (coords.x * 1f)
            val y = mxHeight + (coords.y * 1f)
            val z = mxDepth + (coords.z * 1f)

            return Vector3(x + 0.5f, y + 0.5f, z + 0.5f)
        }
    }
}
