package app.model.voxel

/**
 * Cell counts of a grid along x, y and z.
 */
data class Dimensions(val width: Int, val height: Int, val depth: Int)
