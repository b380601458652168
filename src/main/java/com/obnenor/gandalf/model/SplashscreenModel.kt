/*
 * Gson model of an interstitial's splash. type picks the variant, and context holds its times as
 * doubles.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Splashscreen before an interstitial: "loader", "popup" or "no", with its times.
 */
internal class SplashscreenModel {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("context")
    var context: Context = Context()

    /**
     * Keys missing from the JSON keep their 0.0 defaults.
     */
    class Context {
        @SerializedName("min_time")
        var minTime: Double = 0.0

        @SerializedName("max_time")
        var maxTime: Double = 0.0

        @SerializedName("time")
        var time: Double = 0.0

        @SerializedName("timeout")
        var timeout: Double = 0.0
    }
}
