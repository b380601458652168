/*
 * Holds one ad impression as a flat Gson-serializable record that combines campaign and event
 * counters with optional ad-network details. The companion create method copies the counters from
 * an Impression and each ad field from an optional ImpressionData. It also records the given
 * subscription status. The timestamp is not passed in, so it takes its default of
 * currentTimeSeconds() when the object is built.
 */
package com.obnenor.gandalf.analytics.events

import androidx.annotation.Keep

import com.obnenor.gandalf.model.Impression
import app.support.helpers.currentTimeSeconds
import com.google.gson.annotations.SerializedName

@Keep
data class AdsImpressionEvent(
	@SerializedName("campaignName") val campaignName: String?,
	@SerializedName("impressionNumber") val impressionNumber: Int,
	@SerializedName("sessionImpressionNumber") val sessionImpressionNumber: Int,
	@SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
	@SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
	@SerializedName("eventName") val eventName: String?,
	@SerializedName("eventNumber") val eventNumber: Int,
	@SerializedName("sessionEventNumber") val sessionEventNumber: Int,
	@SerializedName("id") val id: String? = null,
	@SerializedName("adGroupId") val adGroupId: String? = null,
	@SerializedName("adGroupName") val adGroupName: String? = null,
	@SerializedName("adGroupPriority") val adGroupPriority: Int? = null,
	@SerializedName("adGroupType") val adGroupType: String? = null,
	@SerializedName("adUnitFormat") val adUnitFormat: String? = null,
	@SerializedName("adUnitId") val adUnitId: String? = null,
	@SerializedName("adUnitName") val adUnitName: String? = null,
	@SerializedName("country") val country: String? = null,
	@SerializedName("currency") val currency: String? = null,
	@SerializedName("networkName") val networkName: String? = null,
	@SerializedName("networkPlacementId") val networkPlacementId: String? = null,
	@SerializedName("precision") val precision: String? = null,
	@SerializedName("publisherRevenue") val publisherRevenue: Float? = null,
	@SerializedName("subscriptionStatus") val subscriptionStatus: String?,
	@SerializedName("timestamp") val timestamp: Long = currentTimeSeconds()
) {
	companion object {
		/**
		 * When adsImpression is null, every ad field from id through publisherRevenue ends up
		 * null, and only the counters and subscription are filled. Because subscription follows a
		 * defaulted parameter, callers that omit adsImpression must name it, as in
		 * create(impression, subscription = status).
		 */
		fun create(impression: Impression, adsImpression: ImpressionData? = null, subscription: String?): AdsImpressionEvent {
			// The timestamp is left at its default, so it records the second at which create runs
			// rather than any time carried by the impression itself.
			return AdsImpressionEvent(
				campaignName = impression.campaignName,
				impressionNumber = impression.impressionNumber,
				sessionImpressionNumber = impression.sessionImpressionNumber,
				campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
				campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
				eventName = impression.eventName,
				eventNumber = impression.eventNumber,
				sessionEventNumber = impression.sessionEventNumber,
				id = adsImpression?.id,
				adGroupId = adsImpression?.adGroupId,
				adGroupName = adsImpression?.adGroupName,
				adGroupPriority = adsImpression?.adGroupPriority,
				adGroupType = adsImpression?.adGroupType,
				adUnitFormat = adsImpression?.adUnitFormat,
				adUnitId = adsImpression?.adUnitId,
				adUnitName = adsImpression?.adUnitName,
				country = adsImpression?.country,
				currency = adsImpression?.currency,
				networkName = adsImpression?.networkName,
				networkPlacementId = adsImpression?.networkPlacementId,
				precision = adsImpression?.precision,
				publisherRevenue = adsImpression?.publisherRevenue,
				subscriptionStatus = subscription
			)
		}
	}
}
