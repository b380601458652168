package app.side.switchmaps

import app.terrain.Material2

data class ShitVoxel(
    val xyz: Position,
    val shit: Material2
){
    /**
     * Field order and format match the data class default form.
     */
    override fun toString(): String {
        return "ShitVoxel(xyz=$xyz, shit=$shit)"
    }
}
