/*
 * Stateless helpers that read device and app facts from Android resources, assets and the package
 * manager. The asset reader turns failures into null and the install check turns them into false.
 * The other helpers let exceptions from the platform calls propagate.
 */
package app.support.helpers

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import com.digger.pixel3d.game.R
import app.support.CrashLogger
import java.util.Locale

internal fun readAssetText(manager: AssetManager, assetFileName: String): String? {
    // Any exception while opening or reading the asset is logged and becomes null. use closes the
    // reader even if reading throws.
    return try {
        manager.open(assetFileName)
                .bufferedReader()
                .use {
                    it.readText()
                }
    } catch (e: Exception) {
        CrashLogger.logException(e)
        null
    }
}

internal fun getDensityDpi(context: Context): Int {
    val displayMetrics = context.resources.displayMetrics

    return displayMetrics.densityDpi
}

internal fun getVersionName(context: Context): String {
    val packageManager = context.packageManager
    return packageManager.getPackageInfo(context.packageName, 0).versionName
}

internal fun isTablet(context: Context): Boolean {
    // The value comes from a boolean resource, so the resource qualifiers that match the device
    // configuration decide the answer.
    return context.resources.getBoolean(R.bool.isTablet)

}

internal fun getLauncherActivities(packageManager: PackageManager, packageName: String): List<ActivityInfo> {
    // Returns one ActivityInfo for each activity that resolves the package's launch intent, in
    // resolver order.
    val resolvers = packageManager.queryIntentActivities(
            packageManager.getLaunchIntentForPackage(packageName),
            0
    )

    return resolvers.map { it.activityInfo }
}

internal fun getLocale(context: Context): Locale {
    // From API 24 the configuration holds a locale list whose first entry is the primary locale.
    // Older versions only have the single locale field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales[0]
    } else {
        context.resources.configuration.locale
    }

}

internal fun isPackageInstalled(context: Context, packageName: String): Boolean {
    return try {
        // A successful lookup alone means installed. The returned info is discarded, and only
        // NameNotFoundException maps to false.
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

}

internal fun currentTimeSeconds(): Long {
    // Integer division truncates, so 1999 ms gives 1 second.
    return System.currentTimeMillis() / 1000L
}
