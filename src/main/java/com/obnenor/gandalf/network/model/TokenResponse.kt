package com.obnenor.gandalf.network.model

/**
 * Answer of getToken and reissueToken: `{"id":"1","token":".."}`.
 */
class TokenResponse(
    val id: String?,
    val token: String?
)
