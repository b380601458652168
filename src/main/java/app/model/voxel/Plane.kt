/*
 * A coloured quad: four named corner points plus a normal vector.
 */
package app.model.voxel

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector3

data class Plane(val point00: Vector3, val point10: Vector3, val point11: Vector3, val point01: Vector3, val normal: Vector3, val color: Color)
