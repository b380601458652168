package app.texture.frame

import app.util.CachePaths
import app.util.SharingFileManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.MediaCodecStandIn
import java.io.File
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** The recorder's frames through FrameRenderer and VideoEncoder, on the encoder stand-in. */
@RunWith(RobolectricTestRunner::class)
class FrameRendererTest {
    private val context = RuntimeEnvironment.getApplication()
    private val renderer = FrameRenderer(context, VideoEncoder(), SharingFileManager(context))

    @Before
    fun setUp() {
        MediaCodecStandIn.reset()
        // GL reads back the lower half of the frame white and the upper half black (rows bottom-up).
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
            if (method.name == "glReadPixels") {
                val buffer = args[6] as ByteBuffer
                val w = args[2] as Int
                val h = args[3] as Int
                // RGBA bytes: the first w*h*2 bytes (the lower half of the rows in GL's bottom-up
                // order) are 0xFF, the rest are 0, and each alpha byte is 0xFF; every GL method
                // returns null.
                for (i in 0 until w * h * 4) buffer.put(i, if (i < w * h * 2 || i % 4 == 3) -1 else 0)
            }
            null
        } as GL20
    }

    private fun posted(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (MediaCodecStandIn.framesPosted.get() < count && System.currentTimeMillis() < end) Thread.sleep(2)
        // After waiting up to 10 s, the count must be exact, so an extra frame fails as well.
        assertEquals(count, MediaCodecStandIn.framesPosted.get())
    }

    private fun record(): CachePaths {
        renderer.prepareFrames(SIZE)
        // Zero-delta advances are repeated until the first frame is posted.
        while (MediaCodecStandIn.framesPosted.get() == 0) { renderer.advanceFrame(0f); Thread.sleep(1) }
        val done = CountDownLatch(1)
        var paths: CachePaths? = null
        renderer.showPackshot { paths = it; done.countDown() }
        // Waits up to 20 s for the packshot callback to deliver the paths.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return paths!!
    }

    @Test
    fun frameRowsAreFlippedFromGlOrderAndThePackshotFollows() {
        val image = ImageIO.read(File(record().imagePath))
        // the last frame 30 times, then the packshot 60 times
        assertEquals(1 + 30 + 60, MediaCodecStandIn.framesPosted.get())
        // Sums R, G and B at the middle column of row y.
        fun brightness(y: Int) = image.getRGB(SIZE / 2, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) }
        // GL's upper (black) rows come first in the saved image
        assertTrue(brightness(0) < brightness(SIZE - 1))
    }

    @Test
    fun framesAreCapturedAtMostEvery33Ms() {
        renderer.prepareFrames(SIZE)
        while (MediaCodecStandIn.framesPosted.get() == 0) { renderer.advanceFrame(0f); Thread.sleep(1) }
        // The deltas 0.02 + 0.02 = 0.04 post a second frame; then 0.01 + 0.02 = 0.03 posts
        // nothing, and adding 0.004 gives 0.034, which posts a third, so the elapsed time starts
        // from zero after each capture.
        for ((delta, count) in listOf(0.02f to 1, 0.02f to 2, 0.01f to 2, 0.02f to 2, 0.004f to 3)) {
            renderer.advanceFrame(delta)
            posted(count)
        }
        renderer.stop()
    }

    private companion object {
        const val SIZE = 16
    }
}
