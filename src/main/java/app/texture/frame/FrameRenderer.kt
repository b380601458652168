/*
 * Captures rendered frames, composites them over a background image and streams them into a video
 * encoder, then ends the clip with a packshot and a saved still image. prepareFrames starts a
 * session, advanceFrame is called each tick to read pixels, and showPackshot or stop ends the
 * session. All heavy work goes to one single-thread scheduler, so tasks run in the order they are
 * submitted. running gates the tick path, and frameReady is a one-slot handshake: a new capture
 * starts only after the worker has taken the previous buffer.
 */
package app.texture.frame

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import app.gdx.util.copyRowsFlipped
import app.gdx.util.readPixels
import app.model.animation.getBuckets
import app.util.CachePaths
import app.util.SharingFileManager
import com.badlogic.gdx.utils.BufferUtils
import com.digger.pixel3d.game.R
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class FrameRenderer(
    private val context: Context,
    private val surfaceHolder: VideoEncoder,
    private val fileManager: SharingFileManager
) {

    /**
     * One worker thread runs every runAsync block in order, so the setup queued by prepareFrames
     * finishes before any frame task queued after it.
     */
    private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Holds every queued task; stop clears it, which disposes tasks that have not finished yet.
     */
    private val disposables = CompositeDisposable()

    private val running = AtomicBoolean()
    /**
     * Set by the worker when it can accept another capture; advanceFrame claims it with
     * getAndSet(false), so at most one capture is in flight.
     */
    private val frameReady = AtomicBoolean()

    private var frameWidth: Int = 0
    private val srcRect: Rect = Rect()
    private val dstRect: Rect = Rect()
    /**
     * Starts at 10 so the very first advanceFrame call already passes the 0.033 threshold.
     */
    private var frameTime = 10f

    /**
     * Holds the video and image paths; it is set on the worker in prepareFrames, and showPackshot
     * and saveFrame require it to be non-null.
     */
    private var frameHandle: CachePaths? = null

    private lateinit var currentBuffer: ByteBuffer
    private lateinit var nextBuffer: ByteBuffer
    private lateinit var pixelsArray: ByteArray

    private lateinit var frameBitmap: Bitmap
    private lateinit var bgBitmap: Bitmap

    /**
     * Restarts any running session, then sizes the buffers at frameWidth*frameWidth*4 RGBA bytes
     * (512 gives 1,048,576 bytes each) and queues encoder setup; frameReady stays false until that
     * setup runs, so no frame is captured before recording starts.
     */
    fun prepareFrames(frameWidth: Int) {
        if (running.get()) stop()
        running.set(true); frameReady.set(false)
        if (!::frameBitmap.isInitialized || frameBitmap.width != this.frameWidth) {
            currentBuffer = BufferUtils.newByteBuffer(frameWidth * frameWidth * 4)
            nextBuffer = BufferUtils.newByteBuffer(frameWidth * frameWidth * 4)
            pixelsArray = ByteArray(frameWidth * frameWidth * 4)
            frameBitmap = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.ARGB_8888)
        }
        runAsync {
            this.frameWidth = frameWidth
            dstRect.set(0, 0, frameWidth, frameWidth)
            if (!::frameBitmap.isInitialized || frameBitmap.width != this.frameWidth) {
                currentBuffer = BufferUtils.newByteBuffer(frameWidth * frameWidth * 4)
                nextBuffer = BufferUtils.newByteBuffer(frameWidth * frameWidth * 4)
                pixelsArray = ByteArray(frameWidth * frameWidth * 4)
                frameBitmap = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.ARGB_8888)
            }
            // The background is loaded once and kept across sessions, so its bucket comes from the
            // first session's width.
            if (!::bgBitmap.isInitialized) loadBackground(frameWidth)
            frameHandle = fileManager.getCachePaths()
            surfaceHolder.startRecording(frameHandle!!.videoPath, frameWidth)
            frameReady.set(true)
        }
    }

    /**
     * Adds delta to frameTime and captures at most once per 0.033 of accumulated time; if the
     * worker is still busy, the time keeps growing and the capture happens on the first later call
     * that finds frameReady true. Pixels are read on the caller's thread, and only the conversion
     * and drawing go to the worker.
     */
    fun advanceFrame(delta: Float) {
        if (!running.get()) return

        frameTime += delta
        if (frameTime < 0.033f) return

        if (frameReady.getAndSet(false)) {
            frameTime = 0f
            nextBuffer = nextBuffer.readPixels(0, 0, frameWidth, frameWidth)

            // swap the buffers and draw the frame on the encoder thread
            runAsync {
                // The swap makes the freshly read pixels currentBuffer and frees the other buffer;
                // frameReady is released right after, so the caller may refill nextBuffer while
                // this block still converts currentBuffer.
                currentBuffer = nextBuffer.also { nextBuffer = currentBuffer }
                frameReady.set(true)
                currentBuffer.copyRowsFlipped(pixelsArray, frameWidth, frameWidth, true)
                frameBitmap.apply {
                    setPremultiplied(false)
                    copyPixelsFromBuffer(ByteBuffer.wrap(pixelsArray))
                    setPremultiplied(true)
                    drawFrame(this)
                }
            }
        }
    }

    fun showPackshot(onReady: (CachePaths) -> Unit) {
        // This runs only once per session: running becomes false, so later advanceFrame calls
        // return early and a second call here returns at once.
        if (!running.getAndSet(false)) return
        frameReady.set(false)
        runAsync {
            // save the last frame and keep drawing it with the background
            saveFrame(frameBitmap)
            // Adds 30 more frames of the last capture, then 60 packshot frames without the
            // background.
            repeat(30) { drawFrame(frameBitmap) }
            // draw the packshot without the background
            val options = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
                // pixelsArray is reused as decode scratch space; every earlier frame task has
                // already finished on the single worker by this point.
                inTempStorage = pixelsArray
            }
            val packshot = BitmapFactory.decodeResource(context.resources, R.drawable.packshot, options)
            repeat(60) { drawFrame(packshot, false) }
            packshot.recycle()

            // Draining, muxing and releasing all happen before onReady, which runs on the worker
            // thread.
            surfaceHolder.drainEncoder(true)
            surfaceHolder.finishMuxer()
            surfaceHolder.release()
            saveFrame(frameBitmap)

            onReady(frameHandle!!)
        }
    }

    /**
     * Cancels queued tasks first; then, only if a session is running, it releases the encoder and
     * deletes both files. After showPackshot has cleared running, stop leaves the files in place.
     */
    fun stop() {
        disposables.clear()
        if (!running.getAndSet(false)) return
        frameReady.set(false)
        runAsync {
            surfaceHolder.release()
            frameHandle?.run { videoPath?.let { File(it).delete() } }
            frameHandle?.run { imagePath?.let { File(it).delete() } }
        }
    }

    private fun runAsync(block: () -> Unit) {
        Completable
            .fromRunnable(block)
            .subscribeOn(scheduler)
            .subscribe()
            .addTo(disposables)
    }

    // picks the largest bucket that still fits the frame size
    private fun getBackgroundPath(frameWidth: Int): String {
        val buckets = getBuckets()
        var bucket = buckets[0]
        for (candidate in buckets) {
            if (frameWidth >= candidate.portraitWidth && candidate.portraitWidth >= bucket.portraitWidth &&
                frameWidth >= candidate.portraitHeight && candidate.portraitHeight >= bucket.portraitHeight
            ) {
                bucket = candidate
            }
        }
        return "gdx_textures/${bucket.folder}/main_bg.png"
    }

    private fun loadBackground(frameWidth: Int) {
        bgBitmap = context.assets.open(getBackgroundPath(frameWidth)).use { BitmapFactory.decodeStream(it) }
        // The source is a square of the background's width taken from its top-left corner, which
        // is then scaled into the square frame.
        srcRect.set(0, 0, bgBitmap.width, bgBitmap.width)
    }

    /**
     * Posts one frame to the encoder surface, drawing the background first unless withBg is false
     * and then the bitmap scaled to dstRect, and drains encoder output without ending the stream.
     */
    private fun drawFrame(bitmap: Bitmap, withBg: Boolean = true) {
        val canvas = surfaceHolder.inputSurface.lockCanvas(null)
        if (withBg) canvas.drawBitmap(bgBitmap, srcRect, dstRect, null)
        canvas.drawBitmap(bitmap, null, dstRect, null)
        surfaceHolder.inputSurface.unlockCanvasAndPost(canvas)
        surfaceHolder.drainEncoder(false)
    }

    /**
     * Draws the background under the frame on a mutable copy and writes it to imagePath as a JPEG
     * at quality 100.
     */
    private fun saveFrame(bitmap: Bitmap) {
        bitmap.copy(Bitmap.Config.ARGB_8888, true).also {
            Canvas(it).apply {
                drawBitmap(bgBitmap, srcRect, dstRect, null)
                drawBitmap(bitmap, null, dstRect, null)
            }
        }.apply {
            val path = frameHandle!!.imagePath
            File(path).outputStream().use { stream ->
                compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
        }
    }
}
