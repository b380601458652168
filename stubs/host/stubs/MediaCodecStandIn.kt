// STAND-IN (stubs/host: class path of the tests and the start command only, never packaged).
// The device's video encoder: a Robolectric shadow of android.media.MediaCodec, registered in
// src/test/resources/robolectric.properties (it replaces Robolectric's own ShadowMediaCodec, which
// has no input surface). createInputSurface gives a Surface whose canvas draws into a frame bitmap
// (SurfaceStandIn); each posted frame is "encoded" as the PNG of that bitmap and comes out of
// dequeueOutputBuffer as one sample, after the output format; signalEndOfInputStream ends the stream.
// Robolectric's own MediaMuxer shadow then writes the samples to the output file.
// What it was given is kept: framesPosted (all encoders, since the last reset()).
@file:Suppress("UNUSED_PARAMETER")

package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSurface
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicInteger

@Implements(MediaCodec::class)
class MediaCodecStandIn {
    companion object {
        val framesPosted = AtomicInteger()
        fun reset() = framesPosted.set(0)
    }

    private class Sample(val data: ByteArray, val timeUs: Long, val flags: Int)

    private var format: MediaFormat? = null
    private var frame: Bitmap? = null
    private var surface: Surface? = null
    private val samples = ArrayDeque<Sample>()
    private var formatReported = false
    private var current: ByteBuffer? = null

    @Implementation
    protected fun configure(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        this.format = format
    }

    @Implementation
    protected fun createInputSurface(): Surface {
        val size = format!!
        frame = Bitmap.createBitmap(size.getInteger(MediaFormat.KEY_WIDTH), size.getInteger(MediaFormat.KEY_HEIGHT), Bitmap.Config.ARGB_8888)
        return Surface(SurfaceTexture(0)).also {
            surface = it
            Shadow.extract<SurfaceStandIn>(it).encoder = this
        }
    }

    @Implementation protected fun start() {}

    @Implementation protected fun stop() {}

    @Implementation
    protected fun release() {
        surface?.let { Shadow.extract<SurfaceStandIn>(it).encoder = null }
        surface = null
    }

    internal fun canvasFor(canvas: Canvas) = canvas.apply { setBitmap(frame) }

    @Synchronized
    internal fun framePosted() {
        val out = ByteArrayOutputStream()
        frame!!.compress(Bitmap.CompressFormat.PNG, 100, out)
        samples.add(Sample(out.toByteArray(), System.nanoTime() / 1000, 0))
        framesPosted.incrementAndGet()
    }

    @Implementation
    @Synchronized
    protected fun signalEndOfInputStream() {
        samples.add(Sample(ByteArray(0), System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM))
    }

    @Implementation
    @Synchronized
    protected fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int {
        val sample = samples.peek() ?: return MediaCodec.INFO_TRY_AGAIN_LATER
        if (!formatReported) {
            formatReported = true
            return MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
        }
        samples.remove()
        current = ByteBuffer.wrap(sample.data)
        info.set(0, sample.data.size, sample.timeUs, sample.flags)
        return 0
    }

    @Implementation protected fun getOutputBuffer(index: Int): ByteBuffer? = current

    @Implementation
    protected fun getOutputFormat(): MediaFormat = format!!.let {
        MediaFormat.createVideoFormat(it.getString(MediaFormat.KEY_MIME)!!, it.getInteger(MediaFormat.KEY_WIDTH), it.getInteger(MediaFormat.KEY_HEIGHT))
    }

    @Implementation
    protected fun releaseOutputBuffer(index: Int, render: Boolean) {
        current = null
    }
}

/** Robolectric's Surface shadow, whose canvas draws into the encoder's frame on an encoder's input surface. */
@Implements(Surface::class)
class SurfaceStandIn : ShadowSurface() {
    internal var encoder: MediaCodecStandIn? = null

    @Implementation
    override fun lockCanvas(inOutDirty: Rect?): Canvas =
        super.lockCanvas(inOutDirty).let { canvas -> encoder?.canvasFor(canvas) ?: canvas }

    @Implementation
    override fun unlockCanvasAndPost(canvas: Canvas) {
        super.unlockCanvasAndPost(canvas)
        encoder?.framePosted()
    }
}
