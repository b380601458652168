package com.obnenor.gandalf.network.model

/**
 * Answer of store: `{"id":"1","success":true}`.
 */
class StoreResponse(
    val id: String?,
    val success: Boolean
)
