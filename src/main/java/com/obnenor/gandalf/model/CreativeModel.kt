package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Creative of a campaign: "hardcoded", "image" or "system_alert", with its info.
 */
internal class CreativeModel {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("info")
    var info: CreativeInfo = CreativeInfo()
}
