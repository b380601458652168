package com.obnenor.gandalf.model.config

/**
 * Orientation of the launcher activity, sent as the segmentation's orientation value.
 */
enum class Orientation(val value: String) {
    UNKNOWN("unknown"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    BOTH("both")
}
