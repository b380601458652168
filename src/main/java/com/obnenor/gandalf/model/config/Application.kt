/*
 * Gathers facts about the host app: its version, the first version installed, the first launch
 * date and which screen orientation the launcher supports. The init block runs at construction and
 * writes the current version and time into storage the first time only. Later reads of
 * firstInstalledVersion and firstLaunchDate therefore return those stored values. Their fallbacks
 * to the current version or the current time apply only when storage has no value. Orientation is
 * worked out fresh on every read from the package's launcher activities.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.content.pm.ActivityInfo
import app.campaigns.GandalfPreferences
import app.support.helpers.getLauncherActivities
import app.support.helpers.getVersionName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class Application internal constructor(
    private val context: Context,
    private val storage: GandalfPreferences,
    val name: String
) {

    /**
     * Read once at construction, so it stays fixed for the life of this object.
     */
    val version: String = getVersionName(context)

    val firstInstalledVersion: String
        get() = if (storage.getFirstVersion().isSet) storage.getFirstVersion().get() else version

    /**
     * Created on first use; the US locale keeps the digits and separators of the yyyy-MM-dd
     * pattern the same on every device.
     */
    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    /**
     * Formats the stored launch time, held as epoch milliseconds, to a day string; with nothing
     * stored, today's date is reported.
     */
    val firstLaunchDate: String
        get() = dateFormatter.format(
            if (storage.getFirstLaunch().isSet) {
                storage.getFirstLaunch().get()
            } else {
                System.currentTimeMillis()
            }
        )

    val supportedOrientation: Orientation
        get() {
            with(getLauncherActivities(context.packageManager, context.packageName)) {
                // Only the first launcher activity decides the orientation
                val orientation = map { it.screenOrientation }.firstOrNull()
                // An empty launcher list gives UNKNOWN. SENSOR_LANDSCAPE maps to LANDSCAPE and
                // REVERSE_PORTRAIT to PORTRAIT. Any other value, such as unspecified or full
                // sensor, counts as BOTH.
                return when (orientation) {
                    null -> Orientation.UNKNOWN
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> Orientation.LANDSCAPE
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> Orientation.PORTRAIT
                    else -> Orientation.BOTH
                }
            }
        }

    /**
     * Stores the first values only when none exist, so creating this object again never overwrites
     * them.
     */
    init {
        if (!storage.getFirstVersion().isSet) {
            storage.getFirstVersion().set(version)
        }
        if (!storage.getFirstLaunch().isSet) {
            storage.getFirstLaunch().set(Calendar.getInstance().timeInMillis)
        }
    }
}
