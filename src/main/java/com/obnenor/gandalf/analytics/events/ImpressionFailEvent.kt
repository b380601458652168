/*
 * Holds the analytics payload sent when an impression fails, and Gson writes each field under its
 * SerializedName key. create copies the campaign name, event name and the impression and event
 * counters from an Impression, then adds the failure reason and subscription status. The timestamp
 * is left to its default, so it is the current time in seconds at the moment the event is built.
 * @Keep stops code shrinking from removing or renaming the class.
 */
package com.obnenor.gandalf.analytics.events

import androidx.annotation.Keep
import app.support.helpers.currentTimeSeconds
import com.obnenor.gandalf.model.Impression
import com.google.gson.annotations.SerializedName

@Keep
internal data class ImpressionFailEvent(
    @SerializedName("campaignName") val campaignName: String?,
    @SerializedName("impressionNumber") val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber") val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName") val eventName: String?,
    @SerializedName("eventNumber") val eventNumber: Int,
    @SerializedName("sessionEventNumber") val sessionEventNumber: Int,
    @SerializedName("reason") val reason: String?,
    @SerializedName("subscriptionStatus") val subscriptionStatus: String?,
    @SerializedName("timestamp") val timestamp: Long = currentTimeSeconds()
) {
    companion object {

        /**
         * Equals the JSON key used for the reason field.
         */
        const val FAIL_REASON = "reason"

        /**
         * Timestamp is not passed, so each call stamps its own creation time.
         */
        fun create(
            impression: Impression,
            reason: String?,
            subscription: String?
        ) = ImpressionFailEvent(
            impression.campaignName,
            impression.impressionNumber,
            impression.sessionImpressionNumber,
            impression.campaignTypeImpressionNumber,
            impression.campaignTypeSessionImpressionNumber,
            impression.eventName,
            impression.eventNumber,
            impression.sessionEventNumber,
            reason,
            subscription
        )
    }
}
