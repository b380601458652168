/*
 * Turns a held touch into repeated pick rays sent to a RayListener. touchDown arms the Touched
 * state, and update adds frame time; after 0.2 s it switches to Active and casts. While Active, it
 * casts whenever 0.1 s have passed since the last ray that hit. release casts once if the touch is
 * still Touched. Nothing reacts until enable() sets touching.
 */
package voxel.pick

import app.excavation.scene.LitScene
import app.model.FrameDeltaHolder
import com.badlogic.gdx.math.collision.Ray
import org.koin.core.KoinComponent

class TouchPicker(private val world: LitScene,
                  private val timer: FrameDeltaHolder) : KoinComponent {
    private var state = TouchState.Idle
    private var touching = false
    private var elapsed = 0f
    private var touchX = 0f
    private var touchY = 0f
    private var listener: RayListener? = null

    enum class TouchState {
        Idle,
        Touched,
        Active,
        Canceled
    }

    fun cancel() {
        state = TouchState.Canceled
    }

    fun reset() {
        touching = false
        cancel()
    }

    fun enable() {
        touching = true
    }

    fun release(): Boolean {
        if (state == TouchState.Touched) {
            castRay()
        }

        state = TouchState.Idle
        // Always reports the event as not consumed.
        return false
    }

    fun update() {
        if (!touching) {
            return
        }

        elapsed += timer.getDeltaTime()

        if (state == TouchState.Touched) {
            // Hold threshold: a touch released before this is handled by release as a single tap.
            if (elapsed >= 0.2f) {
                state = TouchState.Active
                castRay()
            }
        } else if (state == TouchState.Active) {
            // elapsed is reset only on a hit, so after a miss a ray is cast on every update until
            // one hits.
            if (elapsed >= 0.1f) {
                castRay()
            }
        }
    }

    fun setListener(rayListener: RayListener) {
        listener = rayListener
    }

    fun touchDown(screenX: Float, screenY: Float): Boolean {
        if (!touching) {
            return false
        }

        state = TouchState.Touched
        touchX = screenX
        touchY = screenY
        elapsed = 0f
        return false
    }

    fun checkActive(screenX: Float, screenY: Float): Boolean {
        if (!touching) {
            return false
        }

        touchX = screenX
        touchY = screenY
        // Updates the aim point for the next ray; returns true only once the hold has become
        // Active.
        return state == TouchState.Active
    }

    private fun castRay() {
        val ray = world.camera.getPickRay(touchX, touchY)
        val hit = listener?.hits(ray) == true

        if (hit) {
            elapsed = 0f
        }
    }

    fun interface RayListener {
        fun hits(ray: Ray): Boolean
    }
}
