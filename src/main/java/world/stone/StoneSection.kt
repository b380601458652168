/*
 * Bundles a section's model, its overall bounding box and its stones.
 */
package world.stone

import com.badlogic.gdx.graphics.g3d.Model
import com.badlogic.gdx.math.collision.BoundingBox

class StoneSection(
        val model: Model,
        val bounds: BoundingBox,
        val stones: List<Stone>
)
