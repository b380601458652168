package com.obnenor.gandalf.network.model

/**
 * Body of a non-2xx answer: `{"id":"1","error":{"code":C,"message":".."}}`.
 */
class ErrorResponse(
    val id: String?,
    val error: Error?
) {
    class Error(
        val code: Int,
        val message: String?
    )

    companion object {
        const val INVALID_TOKEN = -32001
    }
}

/**
 * The token was expired, revoked or not issued by the server.
 */
val ErrorResponse.invalidTokenError: Boolean
    get() = error?.code == ErrorResponse.INVALID_TOKEN
