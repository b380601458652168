/*
 * Base appearance for a voxel; open so ExpiringVoxel can extend it.
 */
package app.side.view.switchmaps

import com.badlogic.gdx.graphics.Color

open class VoxelAppearance(
    color: Color,
)
