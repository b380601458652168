/*
 * Pairs a Point3 position with its Material2 and prints both.
 */
package app.side.switchmaps

import app.terrain.Material2

data class Voxel(
    val position: Point3,
    val material: Material2
){
    override fun toString(): String {
        return "Voxel(position=$position, material=$material)"
    }
}
