package com.obnenor.gandalf.network.model

/**
 * Body of every call to the campaign server: `{"id":"1","method":M,"params":{..}}`; null params are left out.
 */
data class JSONRPCPayload(
    val id: String,
    val method: String,
    val params: Params? = null
)
