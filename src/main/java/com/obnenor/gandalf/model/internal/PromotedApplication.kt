/*
 * Gson-mapped record of an app's bundle id and store link, read from the JSON keys bundle_id and
 * store_link. Either field may be null.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

internal data class PromotedApplication internal constructor(
    @SerializedName("bundle_id")
    val bundleId: String? = null,
    @SerializedName("store_link")
    val storeLink: String? = null
)
