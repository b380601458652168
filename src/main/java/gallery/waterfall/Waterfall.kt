/*
 * Holds one waterfall particle effect: its asset path, its world position, and its box.
 */
package gallery.waterfall

import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.BoundingBox

data class Waterfall(
	val file: String,
	val position: Vector3,
	val bounds: BoundingBox
) {
	init {
		// Vector3.add changes min and max in place, so the passed box becomes world-space.
		bounds.set(bounds.min.add(position), bounds.max.add(position))
	}
	var effect: ParticleEffect? = null
	var started: Boolean = false
}
