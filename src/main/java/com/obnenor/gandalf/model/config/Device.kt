/*
 * Describes the device as a "type-density" label, such as "tablet-xhdpi", plus the platform SDK
 * level as a string.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.os.Build
import app.support.helpers.getDensityDpi
import app.support.helpers.isTablet

internal class Device internal constructor(private val context: Context) {

    /**
     * Thresholds are checked from highest to lowest and the first match wins: 420 dpi fails 640
     * and 480 but passes 320, so it gives "xhdpi".
     */
    private val density: String
        get() = when {
            getDensityDpi(context) >= 640 -> "xxxhdpi" // 4.0
            getDensityDpi(context) >= 480 -> "xxhdpi" // 3.0
            getDensityDpi(context) >= 320 -> "xhdpi" // 2.0
            getDensityDpi(context) >= 240 -> "hdpi" // 1.5
            getDensityDpi(context) >= 160 -> "mdpi" // 1.0
            else -> "ldpi" // 0.75
        }

    private val type: String
        get() = if (isTablet(context)) "tablet" else "phone"

    val name: String
        get() = "$type-$density"

    val version: String
        get() = Build.VERSION.SDK_INT.toString()
}
