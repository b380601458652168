package app.model.voxel

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.t

/**
 * Four corners in the order 00, 10, 11, 01, with one normal and one color for the face.
 */
data class Plane(val point00: t, val point10: t, val point11: t, val point01: t, val normal: t, val color: Color)
