/*
 * Drives the sharing page for the treasure of stone 0, which is cleared before startup. One test
 * follows the recorded clip and image through saving and the share chooser. The other records the
 * recording view model's state changes through leaving and returning, replay, recreating the view
 * and closing. The files live in the app's external cache under digger_sharing, and each wait
 * polls for them or for the replay button.
 */
package app.screens

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.sharing.ui.RecordingState.Idle
import app.sharing.ui.RecordingState.Initial
import app.sharing.ui.RecordingState.Playback
import app.sharing.ui.RecordingState.Recording
import app.sharing.ui.RecordingViewModel
import app.sharing.ui.SharingFragment
import com.digger.pixel3d.game.R
import com.obnenor.archeology.app.openSharing
import com.obnenor.archeology.app.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.HostRunner
import java.io.File

/** J13 through the sharing page, opened for a won treasure as the treasure dialog's Share does. */
@RunWith(HostRunner::class)
@Config(application = App::class)
class SharingPageTest {
    private val h = AppHarness(clearedStones = listOf(0))

    @After
    fun close() = h.close()

    private fun button(id: Int) = h.page<SharingFragment>()!!.requireView().findViewById<View>(id)

    @Test
    fun `a won treasure is recorded to a clip and an image, saved and shared through the chooser`() {
        h.router.openSharing(h.treasureList().first { it.stone == 0 })
        // A visible replay button marks the end of the recording.
        h.waitFor("the recording to end") { h.page<SharingFragment>()?.isResumed == true && button(R.id.replayBtn).visibility == View.VISIBLE }
        val dir = File(h.app.externalCacheDir, "digger_sharing")
        val video = File(dir, "movie_digger.mp4")
        assertTrue(video.length() > 0 && File(dir, "image_digger.jpg").length() > 0)

        // Granted before Save, which writes to shared storage.
        shadowOf(h.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        button(R.id.saveBtn).performClick()
        h.waitFor("the saved message") { ShadowToast.getTextOfLatestToast() != null }

        // FileProvider keeps each authority's roots in a static map: drop an earlier test's external-cache root
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        button(R.id.otherBtn).performClick()
        val chooser = shadowOf(h.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent, whose stream URI points at the shared file.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Reading the URI through the content resolver must give back the clip's exact bytes.
        assertEquals(video.readBytes().toList(), h.app.contentResolver.openInputStream(shared)!!.readBytes().toList())
    }

    @Test
    fun `recording states - leaving mid-recording starts over, replay runs from Idle back to Idle, a new view shows it, closing drops unshared files`() {
        h.router.openSharing(h.treasureList().first { it.stone == 0 })
        h.waitFor("the sharing page") { h.page<SharingFragment>()?.isResumed == true }
        // With the fragment as owner, the provider returns the fragment's own view model instance.
        val presenter = ViewModelProvider(h.page<SharingFragment>()!!).get(RecordingViewModel::class.java)
        val states = mutableListOf(presenter.stateLiveData.value!!.state)
        presenter.stateLiveData.observeForever { if (it.previousState != null) states += it.state }
        val dir = File(h.app.externalCacheDir, "digger_sharing")
        val video = File(dir, "movie_digger.mp4")
        // The clip file exists once recording has started.
        h.waitFor("the recording to start") { video.exists() }

        // Backgrounding mid-recording is expected to drop the partial clip and start over.
        h.controller.pause().stop()
        h.controller.start().resume()
        h.waitFor("the partial clip to be dropped") { !video.exists() }
        h.waitFor("the recording to end") { button(R.id.replayBtn).visibility == View.VISIBLE }
        button(R.id.replayBtn).performClick()
        assertTrue(button(R.id.replayBtn).visibility != View.VISIBLE && button(R.id.ribbon).visibility == View.VISIBLE)
        h.waitFor("the replay to end") { button(R.id.replayBtn).visibility == View.VISIBLE }
        // The first Initial, Recording pair is the interrupted run, and the second Initial,
        // Recording pair is the restart that runs to Idle, then Playback for the replay and back
        // to Idle.
        assertEquals(listOf(Initial, Recording, Initial, Recording, Idle, Playback, Idle), states)

        // the page's view made anew (as on return from the back stack) shows the same state
        val page = h.page<SharingFragment>()!!
        // Detaching and attaching rebuilds the fragment's view while keeping the fragment and its
        // view model.
        h.activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        h.activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertTrue(button(R.id.replayBtn).visibility == View.VISIBLE && button(R.id.ribbon).visibility == View.VISIBLE)

        button(R.id.closeBtn).performClick()
        // Closing without sharing deletes both the clip and the image.
        h.waitFor("the unshared files to be dropped") { !video.exists() && !File(dir, "image_digger.jpg").exists() }
    }
}
