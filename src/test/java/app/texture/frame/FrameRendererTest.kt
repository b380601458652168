package app.texture.frame

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import app.share.MediaSharer
import app.share.SocialSharer
import app.util.CachePaths
import app.util.SharingFileManager
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
                for (i in 0 until w * h * 4) buffer.put(i, if (i < w * h * 2 || i % 4 == 3) -1 else 0)
            }
            null
        } as GL20
    }

    private fun posted(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (MediaCodecStandIn.framesPosted.get() < count && System.currentTimeMillis() < end) Thread.sleep(2)
        assertEquals(count, MediaCodecStandIn.framesPosted.get())
    }

    private fun record(): CachePaths {
        renderer.prepareFrames(SIZE)
        while (MediaCodecStandIn.framesPosted.get() == 0) { renderer.advanceFrame(0f); Thread.sleep(1) }
        val done = CountDownLatch(1)
        var paths: CachePaths? = null
        renderer.showPackshot { paths = it; done.countDown() }
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return paths!!
    }

    @Test
    fun recordedTreasureIsSavedAndSharedThroughTheChooser() {
        val paths = record()
        assertTrue(File(paths.videoPath).length() > 0 && File(paths.imagePath).length() > 0)
        // the last frame 30 times, then the packshot 60 times
        assertEquals(1 + 30 + 60, MediaCodecStandIn.framesPosted.get())

        val sharer = MediaSharer(context, SharingFileManager(context))
        assertTrue(sharer.shareMedia(paths))
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), sharer.appName)
        assertEquals(setOf("mp4", "jpg"), album.listFiles()!!.map { it.extension }.toSet())

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SocialSharer().share(activity, paths.videoPath)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val video = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(File(paths.videoPath).readBytes().toList(), context.contentResolver.openInputStream(video)!!.readBytes().toList())
    }

    @Test
    fun frameRowsAreFlippedFromGlOrder() {
        val image = ImageIO.read(File(record().imagePath))
        fun brightness(y: Int) = image.getRGB(SIZE / 2, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) }
        // GL's upper (black) rows come first in the saved image
        assertTrue(brightness(0) < brightness(SIZE - 1))
    }

    @Test
    fun framesAreCapturedAtMostEvery33Ms() {
        renderer.prepareFrames(SIZE)
        while (MediaCodecStandIn.framesPosted.get() == 0) { renderer.advanceFrame(0f); Thread.sleep(1) }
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
