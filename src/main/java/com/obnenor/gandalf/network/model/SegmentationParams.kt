/*
 * Holds segmentation fields: language, country, launch date, new-user flag and orientation.
 */
package com.obnenor.gandalf.network.model

data class SegmentationParams (
    val lang: String?,
    val country: String?,
    val launchDate: String?,
    val newUser: Boolean,
    val orientation: String?
)
