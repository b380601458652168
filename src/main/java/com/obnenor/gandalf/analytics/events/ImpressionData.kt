/*
 * Holds ad impression revenue details under snake_case JSON keys. It can be built from an untyped
 * map by writing the map to JSON with Gson and parsing that JSON back into this class.
 */
package com.obnenor.gandalf.analytics.events

import app.support.helpers.fromJson
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ImpressionData(
	@SerializedName("id")
	val id: String?,
	@SerializedName("adgroup_id")
	val adGroupId: String?,
	@SerializedName("adgroup_name")
	val adGroupName: String?,
	@SerializedName("adgroup_priority")
	val adGroupPriority: Int?,
	@SerializedName("adgroup_type")
	val adGroupType: String?,
	@SerializedName("adunit_format")
	val adUnitFormat: String?,
	@SerializedName("adunit_id")
	val adUnitId: String?,
	@SerializedName("adunit_name")
	val adUnitName: String?,
	@SerializedName("country")
	val country: String?,
	@SerializedName("currency")
	val currency: String?,
	@SerializedName("network_name")
	val networkName: String?,
	@SerializedName("network_placement_id")
	val networkPlacementId: String?,
	val precision: String?,
	@SerializedName("publisher_revenue")
	val publisherRevenue: Float?
) {
	companion object {
		fun createFromMap(map: Map<String, Any?>): ImpressionData? {
			// A new Gson instance is created on every call.
			val gson = Gson()
			val jsonString = gson.toJson(map)
			return fromJson(gson, jsonString, ImpressionData::class.java)
		}
	}
}
