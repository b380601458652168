package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Model for creative info RC response
 */
internal class CreativeInfo {
    /**
     * Action button caption
     */
    @SerializedName("action_btn")
    var actionBtn: String? = null

    /**
     * Close button caption
     */
    @SerializedName("close_btn")
    var closeBtn: String? = null

    /**
     * ID of the info
     */
    @SerializedName("key")
    var id: String? = null

    /**
     * Landscape orientation caption
     */
    @SerializedName("landscape")
    var landscape: String? = null

    /**
     * Language of info
     */
    @SerializedName("lang")
    var language: String? = null

    /**
     * Main message
     */
    @SerializedName("body")
    var message: String? = null

    /**
     * Response from RC for creative info
     */
    @SerializedName("value")
    var attributes: Map<String, Any> = mapOf()

    /**
     * Portrait orientation caption
     */
    @SerializedName("portrait")
    var portrait: String? = null

    /**
     * Title
     */
    @SerializedName("title")
    var title: String? = null
}
