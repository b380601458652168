package app.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares a recorded video through Facebook, Instagram or the system chooser. Facebook and
 * Instagram fall back to the chooser when they are not installed; without a video nothing is
 * shared.
 */
class SocialSharer {

    fun shareToFacebook(activity: Activity, videoPath: String?) = shareTo(activity, videoPath, FACEBOOK_PACKAGE)

    fun shareToInstagram(activity: Activity, videoPath: String?) = shareTo(activity, videoPath, INSTAGRAM_PACKAGE)

    fun share(activity: Activity, videoPath: String?) {
        val intent = createIntent(activity, videoPath ?: return)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    private fun shareTo(activity: Activity, videoPath: String?, packageName: String) {
        val intent = createIntent(activity, videoPath ?: return).setPackage(packageName)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            share(activity, videoPath)
        }
    }

    private fun createIntent(context: Context, videoPath: String): Intent {
        val uri = FileProvider.getUriForFile(context, context.packageName + AUTHORITY_SUFFIX, File(videoPath))
        return Intent(Intent.ACTION_SEND)
            .setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    private companion object {
        /** The FileProvider of the manifest that serves the sharing cache. */
        const val AUTHORITY_SUFFIX = ".sharing"
        const val FACEBOOK_PACKAGE = "com.facebook.katana"
        const val INSTAGRAM_PACKAGE = "com.instagram.android"
    }
}
