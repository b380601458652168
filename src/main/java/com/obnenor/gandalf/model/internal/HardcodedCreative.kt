/*
 * Creative identified by an id string, with an optional attribute map; produced for "hardcoded"
 * models.
 */
package com.obnenor.gandalf.model.internal

internal data class HardcodedCreative internal constructor(
    val id: String,
    val attributes: Map<String, Any>?
) : Creative()
