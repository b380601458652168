package com.obnenor.gandalf.model.internal

/**
 * Built from "loader" models; values are copied unchanged from the model.
 */
internal data class LoaderSplash internal constructor(
    val minTime: Double,
    val maxTime: Double
) : Splashscreen()
