/*
 * Feeds raw input to a libGDX GestureDetector and forwards recognised gestures to overridable
 * on-hooks. Every event handled here is dropped unless inputState is empty, so a mode added by
 * setInputMode blocks input until setInputOverride removes it. Drags and touch-ups go to onDragged
 * or onTouchUp first and reach the detector only if the hook returns false. Touch-down, keys,
 * mouse moves and scrolls go straight to the detector. GestureForwarder listens to the detector
 * and calls the hooks, so subclasses override hooks rather than InputProcessor methods.
 */
package app.gallery.camera

import android.content.Context
import app.util.IntSet
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.Vector2

open class InputHandler(context: Context) : InputProcessor {
    /**
     * Holds the modes that currently block input; an empty set means input is enabled.
     */
    private val inputState = IntSet()
    /**
     * The first argument is the half tap-square size and scales with density; density 2 gives
     * about 11.4 pixels. The rest are the tap interval, the long-press duration and the maximum
     * fling delay, in seconds.
     */
    private val gestures = GestureDetector(
            context.resources.displayMetrics.density * 5.714286f,
            0.4f,
            1.1f, 0.15f,
            GestureForwarder())

    /**
     * An added mode disables every event until setInputOverride removes the same mode.
     */
    fun setInputMode(mode: Int) {
        inputState.add(mode)
    }

    fun isInputEnabled() = inputState.isEmpty

    open fun onPinchStop() = Unit
    open fun onLongPress(x: Float, y: Float) = false
    open fun onPan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean { throw NullPointerException() }

    open fun onZoom(initialDistance: Float, distance: Float) = false
    open fun onTap(x: Float, y: Float, count: Int, button: Int): Boolean { throw NullPointerException() }
    open fun onDragged(x: Float, y: Float, pointer: Int) = false
    open fun onPanStop(x: Float, y: Float, pointer: Int, button: Int) = false
    open fun onPinch(initialPointer1: Vector2, initialPointer2: Vector2, pointer1: Vector2, pointer2: Vector2) = false
    fun setInputOverride(mode: Int) {
        inputState.remove(mode)
    }

    override fun keyDown(keycode: Int): Boolean
            = if (isInputEnabled()) gestures.keyDown(keycode) else false

    override fun keyTyped(character: Char): Boolean
            = if (isInputEnabled()) gestures.keyTyped(character) else false

    override fun keyUp(keycode: Int) = if (isInputEnabled()) gestures.keyUp(keycode) else false

    override fun mouseMoved(screenX: Int, screenY: Int)
            = if (isInputEnabled()) gestures.mouseMoved(screenX, screenY) else false

    override fun scrolled(amountX: Float, amountY: Float) = if (isInputEnabled()) gestures.scrolled(amountX, amountY) else false

    open fun onTouchUp(x: Float, y: Float, pointer: Int, button: Int) = false

    open fun onTouchDown(x: Float, y: Float, pointer: Int, button: Int) = false

    open fun onFling(velocityX: Float, velocityY: Float, button: Int) = false
    /**
     * The detector calls onTouchDown itself through GestureForwarder.
     */
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean
            = if (isInputEnabled()) gestures.touchDown(screenX, screenY, pointer, button) else false

    /**
     * If onDragged returns true, the detector never sees this move, so no pan is recognised for
     * it.
     */
    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean
            = isInputEnabled()
            && (onDragged(screenX.toFloat(), screenY.toFloat(), pointer) ||
            gestures.touchDragged(screenX, screenY, pointer))

    /**
     * If onTouchUp returns true, the detector never sees the release, so it cannot finish a tap,
     * fling or pan stop for that touch.
     */
    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int)
            = isInputEnabled() && (onTouchUp(screenX.toFloat(), screenY.toFloat(), pointer, button)
            || gestures.touchUp(screenX, screenY, pointer, button))

    /**
     * Each callback returns its hook's result, which the detector takes as whether the gesture was
     * handled.
     */
    private inner class GestureForwarder : GestureDetector.GestureListener {
        override fun fling(velocityX: Float, velocityY: Float, button: Int) = onFling(velocityX, velocityY, button)

        override fun longPress(x: Float, y: Float) = onLongPress(x, y)

        override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float) = onPan(x, y, deltaX, deltaY)

        override fun panStop(x: Float, y: Float, pointer: Int, button: Int) = onPanStop(x, y, pointer, button)

        override fun pinch(initialPointer1: Vector2, initialPointer2: Vector2,
                           pointer1: Vector2, pointer2: Vector2) = onPinch(initialPointer1, initialPointer2, pointer1, pointer2)

        override fun pinchStop() = onPinchStop()

        override fun tap(x: Float, y: Float, count: Int, button: Int) = onTap(x, y, count, button)

        override fun touchDown(x: Float, y: Float, pointer: Int, button: Int) = onTouchDown(x, y, pointer, button)

        override fun zoom(initialDistance: Float, distance: Float) = onZoom(initialDistance, distance)
    }

    companion object
}
