/*
 * Holds one campaign impression as a Gson-serializable analytics event. It is built from an
 * Impression model plus a subscription status string. The JSON keys match the property names, and
 * the timestamp is filled in when the object is constructed.
 */
package com.obnenor.gandalf.analytics.events

import androidx.annotation.Keep
import app.support.helpers.currentTimeSeconds
import com.obnenor.gandalf.model.Impression
import com.google.gson.annotations.SerializedName

@Keep
data class CampaignImpressionEvent(
    @SerializedName("campaignName")
    val campaignName: String?,
    @SerializedName("impressionNumber")
    val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber")
    val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber")
    val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber")
    val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName")
    val eventName: String?,
    @SerializedName("eventNumber")
    val eventNumber: Int,
    @SerializedName("sessionEventNumber")
    val sessionEventNumber: Int,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String?,
    @SerializedName("timestamp")
    val timestamp: Long = currentTimeSeconds()
) {
    companion object {

        /**
         * The subscription argument becomes subscriptionStatus, and every other value except
         * timestamp is copied from the impression.
         */
        fun create(
            impression: Impression,
            subscription: String?
        ): CampaignImpressionEvent {
            // The timestamp is not passed here, so the default applies and it holds the time
            // create runs.
            return CampaignImpressionEvent(
                campaignName = impression.campaignName,
                impressionNumber = impression.impressionNumber,
                sessionImpressionNumber = impression.sessionImpressionNumber,
                campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
                campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
                eventName = impression.eventName,
                eventNumber = impression.eventNumber,
                sessionEventNumber = impression.sessionEventNumber,
                subscriptionStatus = subscription,
            )
        }
    }
}
