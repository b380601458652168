/*
 * Builds locations for media to share: fixed-name image and video files in a sharing folder under
 * the app's external cache, and timestamped files in a named subfolder of the public Pictures
 * directory. It also copies files through file channels and asks the media scanner to index a
 * file. Every builder except getCacheImageFile passes its file to deleteFile before returning it.
 */
package app.util

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import app.common.deleteFile
import app.common.ensureDirectory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class SharingFileManager constructor(private val context: Context) {

    /**
     * The name embeds System.currentTimeMillis(), so names made in different milliseconds differ.
     */
    private fun generateImageFileName(): String {
        return "art_" + System.currentTimeMillis() + ".jpg"
    }

    private fun generateMovieFileName(): String {
        return "movie_" + System.currentTimeMillis() + ".mp4"
    }

    private fun getSharingDirectory(): File {
        val parentDirectory = File(context.externalCacheDir, "digger_sharing")
        parentDirectory.ensureDirectory()
        return parentDirectory
    }

    fun generateCacheImageFile(): File {
        // The name is fixed, so each call returns the same path and clears the file left by the
        // previous call.
        val file = File(getSharingDirectory(), "image_digger.jpg")
        file.deleteFile()
        return file
    }

    fun generateCacheVideoFile(): File {
        val file = File(getSharingDirectory(), "movie_digger.mp4")
        file.deleteFile()
        return file
    }

    /**
     * Calls the video builder first, then the image builder, so both fixed cache files are cleared
     * before their paths are returned.
     */
    fun getCachePaths() = CachePaths(
        generateCacheVideoFile().absolutePath,
        generateCacheImageFile().absolutePath)

    fun getCacheImageFile(cacheDirectory: String): File {
        // Unlike the other builders, this one does not call deleteFile; it relies on the
        // timestamped name for a new path.
        return File(getPicturesFile(cacheDirectory), generateImageFileName())
    }

    fun getCacheMovieFile(cacheDirectory: String): File {
        val file = File(getPicturesFile(cacheDirectory), generateMovieFileName())
        file.deleteFile()
        return file
    }

    /**
     * Copies the whole source from position 0; FileOutputStream creates or truncates fileTo, and
     * use closes both streams even if the transfer throws.
     */
    @Throws(IOException::class)
    fun copyFile(fileFrom: File, fileTo: File) {
        FileInputStream(fileFrom).use { inputStream ->
            FileOutputStream(fileTo).use { outputStream ->
                val inputChannel = inputStream.channel
                val outputChannel = outputStream.channel
                inputChannel.transferTo(0, inputChannel.size(), outputChannel)
            }
        }
    }

    private fun getPicturesFile(subDirectoryName: String?): File {
        val parentDirectory = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).absolutePath, subDirectoryName)
        parentDirectory.ensureDirectory()
        return parentDirectory
    }

    /**
     * The scanner gets the Uri's path as a filesystem path, together with one MIME type; the null
     * listener means the scan result is not reported back.
     */
    fun scanFile(fileUri: Uri, mimeType: String) {
        MediaScannerConnection.scanFile(context,
            arrayOf(fileUri.path),
            arrayOf(mimeType),
            null)
    }
}
