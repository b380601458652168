/*
 * Covers the screen with a grid of coloured tiles that appear one by one in random order and later
 * disappear in the reverse order. startFill goes from Idle to Filling, and after 400 ms the view
 * enters Middle and calls the fill callback. startRelease, allowed only from Middle, goes to
 * Releasing, and after 400 ms it returns to Idle, removes the tiles and calls the release
 * callback. A Handler calls advanceFrame about every 17 ms while the state is not Idle, and the
 * callbacks run through post.
 */
package com.obnenor.archeology.view

import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.terrain.Biome
import app.gdx.util.toArgb8888
import app.common.hide
import app.common.show
import java.util.LinkedList

internal class ScreenTransitionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        Idle, Filling, Middle, Releasing
    }

    var state = State.Idle
        /**
         * A non-Idle state makes the view clickable and shown, so it takes touches while tiles are
         * up.
         */
        private set(value) {
            field = value
            isClickable = value != State.Idle
            if (value == State.Idle) {
                hide()
            } else {
                show()
            }
        }


    private class Cell(var delay: Long, val view: View)

    private val cells = LinkedList<Cell>()
    private val colorsPack = ArrayList<Int>()

    private lateinit var colorIndexes: MutableList<Int>

    private var onFillFinished: (() -> Unit)? = null
    private var onReleaseFinished: (() -> Unit)? = null

    private var stateTime: Long = 0
    private var lastFrameTime: Long = 0

    private var cellWidth = 0
    private var cellHeight = 0

    private val frameHandler = Handler(Handler.Callback {
        advanceFrame()
        true
    })

    /**
     * Needs the view to be measured, since the grid size comes from measuredWidth and
     * measuredHeight.
     */
    private fun buildCells() {
        if (hasCells()) {
            return
        }

        val w: Float = measuredWidth.toFloat()
        val h: Float = measuredHeight.toFloat()

        val colCount: Int = 5
        // Rows follow the aspect ratio. For example, 1080x1920 gives floor(5*1920/1080) = 8 rows,
        // 40 cells, and 216x240 px per cell.
        val rowCount: Int = Math.floor((colCount * h / w).toDouble()).toInt()
        val cellCount: Int = rowCount * colCount

        cellWidth = (w / colCount).toInt()
        cellHeight = (h / rowCount).toInt()


        updateColorPack(Biome.Ground)

        val indexes = ArrayList<Int>(colorsPack.size)
        for (i in colorsPack.indices) {
            indexes.add(i)
        }

        colorIndexes = ArrayList(cellCount)
        // With 3 colours and 40 cells, 13 full copies give 39 entries and the subList adds 1 more,
        // so each colour takes an almost equal share of the cells.
        val repeatCount = cellCount / indexes.size
        for (i in 0 until repeatCount) {
            colorIndexes.addAll(indexes)
        }
        if (colorIndexes.size < cellCount) {
            colorIndexes.addAll(indexes.subList(0, cellCount - colorIndexes.size))
        }
        colorIndexes.shuffle()

        val maxDelay: Long = 400

        // Evenly spaced appearance delays, handed out to the cells in random order.
        val delay = maxDelay / cellCount
        // With 40 cells the step is 10, so the delays are 10, 20, … 400. The last cell appears
        // exactly when the 400 ms fill ends.
        val delays = ArrayList<Long>(cellCount)
        var d = 0L
        for (i in 0 until cellCount) {
            d += delay
            delays.add(d)
        }
        delays.shuffle()
        for (i in 0 until colCount) {
            for (j in 0 until rowCount) {
                val view = View(context).apply {
                    alpha = 0f
                    layoutParams = FrameLayout.LayoutParams(
                            cellWidth, cellHeight).apply {
                        topMargin = cellHeight * j
                        leftMargin = cellWidth * i
                    }
                }
                // Cells are stored column by column, and that order matches the index used for
                // delays and colorIndexes.
                cells.add(Cell(delays[i * rowCount + j], view))
            }
        }
        state = State.Idle
    }

    private fun hasCells() = cells.isNotEmpty()

    private fun advanceFrame() {
        if (state != State.Idle) {
            val now = getCurrentTime()
            // Time is summed from the real gaps between frames, so late frames do not stretch the
            // 400 ms phases.
            stateTime += now - lastFrameTime

            lastFrameTime = now

            val fill = state == State.Filling || state == State.Middle
            val release = state == State.Releasing

            // While filling a cell shows once its delay has passed; while releasing it hides in reverse order.
            cells.forEachIndexed { index, cell ->
                val showFill = fill && stateTime >= cell.delay
                // A cell with delay 400 hides at once, and one with delay 10 stays until 390 ms,
                // so the last cells to appear are the first to go.
                val hideRelease = release && stateTime < 400 - cell.delay

                if (showFill || hideRelease) {
                    // The child index equals the cell index because populateCells adds the cells
                    // in list order.
                    getChildAt(index).alpha = 1f
                } else {
                    getChildAt(index).alpha = 0f
                }
            }
        }

        if ((state == State.Filling || state == State.Releasing) && stateTime >= 400) {
            if (state == State.Filling) {
                state = State.Middle

                // The callback runs later through post, after this frame has finished, and is
                // cleared so it runs only once.
                post {
                    onFillFinished?.invoke()
                    onFillFinished = null
                }
            } else if (state == State.Releasing) {
                state = State.Idle
                removeAllViews()

                post {
                    onReleaseFinished?.invoke()
                    onReleaseFinished = null
                }
            }
        }

        if (state != State.Idle) {
            // Frames go on through Middle as well, which keeps every cell visible until release
            // starts.
            frameHandler.sendEmptyMessageDelayed(0, 17)
        }
    }

    private fun getCurrentTime(): Long {
        return SystemClock.uptimeMillis()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameHandler.removeCallbacksAndMessages(null)
    }

    override fun onDraw(canvas: Canvas?) {
        if (state != State.Idle) {
            super.onDraw(canvas)
        }
    }

    /**
     * Advances one frame by hand, which also restarts the frame loop if the view is not Idle.
     */
    fun tick() = advanceFrame()

    private fun populateCells(biome: Biome?) {
        if (!hasCells()) {
            buildCells()
        }
        if (childCount != 0) {
            removeAllViews()
        }
        if (biome != null) {
            updateColorPack(biome)
        }
        // colorIndexes stays fixed after building, so shuffling the pack changes which colour each
        // cell gets on every fill while keeping the shares the same.
        colorsPack.shuffle()
        cells.forEachIndexed { index, cell ->
            val c: Int = colorsPack[colorIndexes[index]]
            cell.view.setBackgroundColor(c)
            cell.view.alpha = 0f
            addView(cell.view)
        }
    }

    fun startFill(biome: Biome?, callback: () -> Unit) {
        if (state != State.Idle) {
            return
        }
        populateCells(biome)
        state = State.Filling
        stateTime = 0
        lastFrameTime = getCurrentTime()
        onFillFinished = callback

        frameHandler.removeCallbacksAndMessages(null)
        frameHandler.sendEmptyMessage(0)
    }

    fun startRelease(callback: () -> Unit) {
        if (state != State.Middle) {
            return
        }
        // The cells already exist after a fill, so this returns without rebuilding.
        buildCells()
        state = State.Releasing
        stateTime = 0
        lastFrameTime = getCurrentTime()
        onReleaseFinished = callback

        frameHandler.removeCallbacksAndMessages(null)
        frameHandler.sendEmptyMessage(0)
    }

    /**
     * Stops frames and hides the view, but keeps the children and any pending callbacks.
     */
    fun reset() {
        state = State.Idle
        frameHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the frame loop but leaves the state as it is.
     */
    fun cancel() = frameHandler.removeCallbacksAndMessages(null)

    /**
     * The base colour plus the first two materials gives three colours. This needs at least two
     * materials, or subList throws.
     */
    private fun updateColorPack(biome: Biome) {
        colorsPack.clear()
        colorsPack.add(biome.baseMaterial.color.toArgb8888())
        for (material in biome.materials.subList(0, 2)) {
            colorsPack.add(material.color.toArgb8888())
        }
    }
}
