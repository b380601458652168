package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Impressions allowed for one campaign; null is no limit.
 */
class ImpressionLimit {
    @SerializedName("global")
    var global: Int? = null

    @SerializedName("session")
    var session: Int? = null
}
