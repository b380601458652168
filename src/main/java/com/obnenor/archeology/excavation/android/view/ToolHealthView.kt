/*
 * Draws a round gauge: a faint white disc with a pie slice growing clockwise from the top in
 * proportion to progress. The slice colour is blended from red through yellow to green using fixed
 * stops. setProgress clamps the value, recomputes the fill colour and requests a redraw, while
 * onDraw only reads the stored progress and paints.
 */
package com.obnenor.archeology.excavation.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.badlogic.gdx.graphics.Color.argb8888
import app.common.MathUtils
import kotlin.math.pow
import kotlin.math.roundToInt

class ToolHealthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stops are ordered by position, and all share alpha 0.4; red holds from 0 to 0.2 and green
     * from 0.8 to 1, so the colour only changes in between.
     */
    private val colorStops = arrayListOf(
        ColorStop(
            position = 0.0f,
            color = argb8888(0.4f, 1f, 0f, 0f)
        ),
        ColorStop(
            position = 0.2f,
            color = argb8888(0.4f, 1f, 0f, 0f)
        ),
        ColorStop(
            position = 0.5f,
            color = argb8888(0.4f, 1f, 0.988f, 0f)
        ),
        ColorStop(
            position = 0.8f,
            color = argb8888(0.4f, 0.02f, 0.761f, 0f)
        ),
        ColorStop(
            position = 1.0f,
            color = argb8888(0.4f, 0.02f, 0.761f, 0f)
        )
    )

    private val backgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = argb8888(0.15f, 1f, 1f, 1f)
    }

    private val fillPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.BLACK
    }

    /**
     * Starts outside the clamped range, so the first call with any value other than -1 runs the
     * colour update.
     */
    private var progress = -1.0f

    fun setProgress(value: Float) {
        // The raw value is compared with the stored clamped one, so repeated calls with 0.0 still
        // recompute, because 0.03 is what was stored.
        if (value == progress) return

        // The 0.03 floor keeps a sliver visible: 0.03 * 360 gives a 10.8° slice.
        progress = MathUtils.clampFloat(
            value,
            0.03f,
            1.0f
        )

        updateFillColor()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawOval(
            0.0f,
            0.0f,
            width.toFloat(),
            height.toFloat(),
            backgroundPaint
        )

        if (progress < 1.0f) {
            // Android measures angles clockwise from three o'clock, so 270° starts the slice at
            // twelve o'clock and it sweeps clockwise.
            canvas.drawArc(
                0.0f,
                0.0f,
                width.toFloat(),
                height.toFloat(),
                270.0f,
                progress * 360.0f,
                true,
                fillPaint
            )
        } else {
            canvas.drawOval(
                0.0f,
                0.0f,
                width.toFloat(),
                height.toFloat(),
                fillPaint
            )
        }
    }

    private fun updateFillColor() {
        var prevStop: ColorStop? = null
        var nextStop: ColorStop? = null
        // Finds the last stop below progress and the first stop at or above it; for 0.65 that is
        // 0.5 and 0.8.
        for (stop in colorStops) {
            if (progress > stop.position) {
                prevStop = stop
            } else if (progress <= stop.position) {
                nextStop = stop
                break
            }
        }

        // With progress clamped to 0.03..1.0, the scan sets both stops itself, since 0.03 is above
        // 0.0 and 1.0 is not above the last stop.
        if (prevStop == null) prevStop = colorStops.first()
        if (nextStop == null) nextStop = colorStops[1]

        val t = when {
            prevStop == nextStop -> {
                0.1f
            }
            else -> {
                (progress - prevStop.position) / (nextStop.position - prevStop.position)
            }
        }

        fillPaint.color = interpolateColor(
            t,
            prevStop!!.color,
            nextStop!!.color
        )
    }

    // Blends two ARGB colors, interpolating RGB in linear (gamma 2.2) space
    private fun interpolateColor(progress: Float, argbPrev: Int, argbNext: Int): Int {
        val aPrev = ((argbPrev shr 24) and 0xFF) / 255f
        val rPrev = (((argbPrev shr 16) and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val gPrev = (((argbPrev shr 8) and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val bPrev = ((argbPrev and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val aNext = ((argbNext shr 24) and 0xFF) / 255f
        val rNext = (((argbNext shr 16) and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val gNext = (((argbNext shr 8) and 0xFF) / 255f).toDouble().pow(2.2).toFloat()
        val bNext = ((argbNext and 0xFF) / 255f).toDouble().pow(2.2).toFloat()

        // Re-encoding with 1/2.2 after blending gives a brighter midpoint than averaging the
        // stored values: channels 255 and 0 at 0.5 give 0.5^(1/2.2) ≈ 0.73, or 186 rather than
        // 128. Alpha is blended without this step.
        val gamma = 1 / 2.2
        val a = (aPrev + progress * (aNext - aPrev)) * 255
        val b = (bPrev + progress * (bNext - bPrev)).toDouble().pow(gamma).toFloat() * 255
        val g = (gPrev + progress * (gNext - gPrev)).toDouble().pow(gamma).toFloat() * 255
        val r = (rPrev + progress * (rNext - rPrev)).toDouble().pow(gamma).toFloat() * 255

        // The four channels are packed back as 0xAARRGGBB, each rounded into 0..255.
        return ((a.roundToInt() shl 24)
                or (r.roundToInt() shl 16)
                or (g.roundToInt() shl 8)
                or b.roundToInt())
    }
}

/**
 * A colour the fill takes at one progress value.
 */
private data class ColorStop(val position: Float, val color: Int)
