package app.side.switchmaps

data class Excavation(
    val treasureId: String,
    val width: Int,
    val height: Int,
    val depth: Int,
    val voxels: List<Voxel>,
) {
    /**
     * Prints every voxel in voxels, so the output grows with the list.
     */
    override fun toString(): String {
        return "Excavation(treasureId=$treasureId, " +
                "width=$width, height=$height, depth=$depth, " +
                "voxels=${voxels}" +
                ")"
    }
}
