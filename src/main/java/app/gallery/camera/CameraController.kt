/*
 * Scrolls a camera vertically from touch gestures and three tweens, keeping its target between
 * minY and maxY. Pans, flings, eased scrolls and linear scrolls all end in moveCamera, which
 * clamps the step and moves the camera, target and bounds together. Starting one motion stops the
 * other tweens first, so only one of them writes the position at a time. update must run every
 * frame to advance the running tween and refresh the camera. Taps become pick rays that are
 * offered to listeners.
 */
package app.gallery.camera

import android.content.Context
import android.view.animation.LinearInterpolator
import app.scene.lighting.LightingScene
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.math.collision.Ray
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraController(context: Context, private val scene: LightingScene) : InputHandler(context) {
    /**
     * The limits derive from the viewport height. For example, viewHeight 1183.225 gives centerY
     * 500, minY 355 and maxY 1770.
     */
    private val centerY = (scene.viewHeight - 183.225f) / 2
    private val maxY = 2270.0f - centerY
    private val minY = -145.0f + centerY
    private val camera: Camera get() = scene.camera
    private val flingTween = FlingScroller(context)
    private val easeTween = FlingScroller(context, FastOutSlowInInterpolator())
    private val linearTween = FlingScroller(context, LinearInterpolator())
    val target = Vector3()
    /**
     * This starts as the viewport height centred on zero. Every moveCamera step shifts it, so it
     * follows the camera's vertical span.
     */
    val bounds = Bounds(-scene.viewHeight / 2f, scene.viewHeight / 2f)


    private val pickListeners = LinkedList<PickListener>()

    override fun onPan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
        // The screen delta is scaled by pixelRatio. Stopping all tweens keeps a running scroll
        // from overwriting the drag on the next update.
        moveCamera(deltaY * scene.pixelRatio)
        flingTween.setFinished(true)
        easeTween.setFinished(true)
        linearTween.setFinished(true)
        return true
    }

    /**
     * realdY is chosen so that target.y + realdY never passes minY or maxY. Camera, target and
     * bounds all move by that same amount.
     */
    fun moveCamera(dY: Float) {
        val newY = target.y + dY
        // keep the camera inside the scroll range
        val realdY = when {
            // For example, with maxY 1770, target.y 1700 and dY 100, newY is 1800, so realdY
            // becomes 70.
            newY > maxY -> maxY - target.y
            newY < minY -> minY - target.y
            else -> dY
        }
        camera.position.add(0f, realdY, 0f)
        target.add(0f, realdY, 0f)
        // The camera is re-aimed at the moved target so the view direction stays the same.
        camera.lookAt(target)
        bounds.shift(realdY)
    }

    fun reset() {
        // This goes through the same clamp, so the camera stops at maxY if maxY is less than 980
        // away.
        moveCamera(980f)
    }

    fun update() {
        // Only the first tween whose update returns true moves the camera this frame. Its absolute
        // currY becomes a delta from target.y.
        if (flingTween.update()) {
            moveCamera(flingTween.currY - target.y)
        } else if (easeTween.update()) {
            moveCamera(easeTween.currY - target.y )
        } else if (linearTween.update()) {
            moveCamera(linearTween.currY - target.y )
        }

        // This runs every frame, even without a tween, so pan moves also take effect.
        camera.update()

    }

    fun flingLinear(scrollPageOffset: Float, duration: Float): Int = startFling(scrollPageOffset, duration, linearTween)

    fun scrollTo(scrollPageOffset: Float, duration: Int) {
        startTween(scrollPageOffset, duration, easeTween)
    }

    fun addPickListener(listener: PickListener) {
        pickListeners.add(listener)
    }

    private fun startTween(scrollPageOffset: Float, duration: Int, scroller: FlingScroller) {
        flingTween.setFinished(true)
        easeTween.setFinished(true)
        linearTween.setFinished(true)
        val finalY = clampY(scrollPageOffset)
        // The start and distance are truncated to Int, so the tween can end slightly off finalY.
        scroller.startScroll(0, target.y.toInt(), 0, (finalY - target.y).toInt(), duration)
    }

    fun clampY(y: Float): Float = max(minY, min(y, maxY))

    private fun startFling(scrollPageOffset: Float, velocity: Float, scroller: FlingScroller): Int {
        flingTween.setFinished(true)
        easeTween.setFinished(true)
        linearTween.setFinished(true)
        val finalY = clampY(scrollPageOffset)

        val distance = finalY - target.y
        // The duration in ms is the distance divided by velocity, times 1000. For example, a
        // distance of 300 at 600 gives 500.
        val duration = (abs(distance) / velocity * 1000).toInt()
        scroller.startScroll(0, target.y.toInt(), 0, distance.toInt(), duration)
        return duration
    }


    override fun onFling(velocityX: Float, velocityY: Float, button: Int): Boolean {
        easeTween.setFinished(true)
        linearTween.setFinished(true)
        // The velocity is doubled and scaled by pixelRatio. The fling is limited to minY..maxY,
        // truncated to Int.
        flingTween.fling(0, target.y.toInt(), 0,
                (2 * velocityY * scene.pixelRatio).toInt(), 0, 0, minY.toInt(), maxY.toInt())
        return true
    }

    override fun onTap(x: Float, y: Float, count: Int, button: Int): Boolean {
        val pickRay = camera.getPickRay(x, y)
        // Listeners are asked in the order they were added. The first one that returns true takes
        // the tap, and the tap counts as handled either way.
        for (pickListener in pickListeners) {
            if (pickListener.handlePick(pickRay))
                break
        }

        return true

    }

    interface PickListener {
        fun handlePick(ray: Ray): Boolean
    }
}
