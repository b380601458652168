/*
 * Animates a material's opacity. After the setters, call start, then call update with each frame
 * delta and apply to copy the current opacity into the shared BlendingAttribute. Interpolation and
 * blending attribute are lateinit, so they must be set before a started update or any apply.
 */
package app.gallery.preview

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.math.Interpolation

/**
 * HELPER CLASS TO HANDLE THE FADE EFFECT
 */
class FadeEffect {
    private var duration: Float = 1f
    private var startValue: Float = 0f
    private var endValue: Float = 0f
    private var opacity : Float = 0f
    private lateinit var blendingAttribute: BlendingAttribute
    private lateinit var interpolation: Interpolation
    private var elapsed: Float = 0f
    private var running: Boolean = false

    fun setDuration(duration: Float) {
        this.duration = duration
    }

    fun setStartValue(startValue: Float) {
        this.startValue = startValue
    }

    fun setEndValue(endValue: Float) {
        this.endValue = endValue
    }

    fun update(delta: Float) {
        if (running) {
            elapsed += delta
            // This is the fraction of the duration, clamped to 1. For example, duration 0.3 and
            // elapsed 0.15 give 0.5, and reaching 1 stops the fade at full opacity.
            val position = Math.min(elapsed / duration, 1f)
            opacity = if (position >= 1) {
                running = false
                1f
            } else {
                interpolation.apply(startValue, endValue, position)
            }
        } else {
            // Before start and after finishing, opacity is 1, so the model shows fully opaque.
            opacity = 1f
        }
    }

    fun getBlendingAttribute(): BlendingAttribute {
        return blendingAttribute
    }

    fun isRunning(): Boolean {
        return running
    }

    fun start() {
        running = true
    }

    fun setBlendingAttribute(attribute: BlendingAttribute) {
        this.blendingAttribute = attribute
    }

    fun setInterpolation(interpolation: Interpolation) {
        this.interpolation = interpolation
    }

    fun apply(disabled: Boolean) {
        if (disabled) {
            //Disables fade
            blendingAttribute.opacity = 1f
            return
        }
        blendingAttribute.opacity = opacity
    }
}
