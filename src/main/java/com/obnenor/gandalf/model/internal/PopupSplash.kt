/*
 * Splash variant carrying a time and a timeout as Doubles, built from "popup" models.
 */
package com.obnenor.gandalf.model.internal

internal data class PopupSplash internal constructor(
    val time: Double,
    val timeout: Double
) : Splashscreen()
