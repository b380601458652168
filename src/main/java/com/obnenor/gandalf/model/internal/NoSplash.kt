package com.obnenor.gandalf.model.internal

/**
 * Built from "no" models: no splash, only the ad request timeout.
 */
internal data class NoSplash internal constructor(
    val timeout: Double
) : Splashscreen()
