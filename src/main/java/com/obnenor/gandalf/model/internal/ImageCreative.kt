/*
 * Creative holding optional portrait and landscape strings, each null by default.
 */
package com.obnenor.gandalf.model.internal

internal data class ImageCreative internal constructor(
    val portrait: String? = null,
    val landscape: String? = null
) : Creative()
