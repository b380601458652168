/*
 * System alert text; only title may be null, and the factory makes sure the other fields are set.
 */
package com.obnenor.gandalf.model.internal

internal data class SystemAlertCreative internal constructor(
    val language: String,
    val title: String? = null,
    val message: String,
    val closeBtn: String,
    val actionBtn: String
) : Creative()
