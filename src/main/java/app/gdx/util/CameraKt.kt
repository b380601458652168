package app.gdx.util

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.w.a

/** Tests [bounds] against the camera frustum through `frustum.a`. */
fun isInFrustum(bounds: a, camera: Camera): Boolean =
    camera.frustum.a(bounds)
