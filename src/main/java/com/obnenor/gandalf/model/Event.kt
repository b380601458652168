package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Event filter of a campaign: on which occurrences of the event (counted globally, per version, per
 * session) the campaign is shown.
 */
class Event {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("global_positioning")
    var globalPositioning: Positioning? = null

    @SerializedName("version_positioning")
    var versionPositioning: Positioning? = null

    @SerializedName("session_positioning")
    var sessionPositioning: Positioning? = null
}
