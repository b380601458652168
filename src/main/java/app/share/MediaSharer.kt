package app.share

import android.content.Context
import android.net.Uri
import app.util.CachePaths
import app.util.SharingFileManager
import com.digger.pixel3d.game.R
import java.io.File
import java.io.IOException
import timber.log.Timber

/**
 * Saves a recorded video and its image to the gallery: copies them into the app's album under
 * Pictures and has the media scanner index them.
 */
class MediaSharer(
    private val context: Context,
    private val fileManager: SharingFileManager
) {

    /** The album the files are saved to, named after the app. */
    val appName: String get() = context.getString(R.string.app_name)

    /**
     * Blocks while copying. True when both files are saved.
     */
    fun shareMedia(paths: CachePaths): Boolean = try {
        save(File(paths.videoPath), fileManager.getCacheMovieFile(appName), "video/mp4")
        save(File(paths.imagePath), fileManager.getCacheImageFile(appName), "image/jpeg")
        true
    } catch (e: IOException) {
        Timber.e(e)
        false
    }

    private fun save(from: File, to: File, mimeType: String) {
        fileManager.copyFile(from, to)
        fileManager.scanFile(Uri.fromFile(to), mimeType)
    }
}
