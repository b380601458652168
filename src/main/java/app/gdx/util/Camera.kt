package app.gdx.util

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.collision.BoundingBox

/** Tests [bounds] against the camera frustum through `frustum.boundsInFrustum`. */
fun isInFrustum(bounds: BoundingBox, camera: Camera): Boolean =
    camera.frustum.boundsInFrustum(bounds)
