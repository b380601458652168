/*
 * Voxel appearance that also holds a Material2 expiry; Voxel.createCell gives one to every Shit
 * cell.
 */
package app.side.view.switchmaps

import app.terrain.Material2
import com.badlogic.gdx.graphics.Color

class ExpiringVoxel(
    color: Color,
    val expiry: Material2
) : VoxelAppearance(color)
