package com.obnenor.gandalf.analytics.events

import androidx.annotation.Keep
import app.support.helpers.currentTimeSeconds
import com.google.gson.annotations.SerializedName

/**
 * Timestamp defaults to currentTimeSeconds() at construction.
 */
@Keep
internal data class SimpleAnalyticsEvent(
    @SerializedName("subscriptionStatus") val subscriptionStatus: String?,
    @SerializedName("timestamp") val timestamp: Long = currentTimeSeconds()
)
