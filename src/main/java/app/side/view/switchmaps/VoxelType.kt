/*
 * Voxel kinds; Voxel treats only Shit as breakable and able to die.
 */
package app.side.view.switchmaps

enum class VoxelType {

    Treasure,
    Shit
}
