package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Event occurrences that match: the fixed ones, and start + k * period up to end.
 */
class Positioning {
    @SerializedName("fixed_positions")
    var fixedPositions: List<Int> = listOf()

    @SerializedName("start_position")
    var startPosition: Int? = null

    @SerializedName("period")
    var period: Int? = null

    @SerializedName("end_position")
    var endPosition: Int? = null
}
