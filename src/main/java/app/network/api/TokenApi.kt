/*
 * Retrofit interface with two ways to request a TokenResponse by JSON-RPC POST to the base URL:
 * one sends an Authorization header and one does not.
 */
package app.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface TokenApi {
    @POST(".")
    fun postAuthorizedTokenRequest(@Header ("Authorization") authHeader: String,
                                   @Body payload: JSONRPCPayload): Observable<TokenResponse>

    /**
     * Same endpoint and response as the authorized call, but no Authorization header is attached.
     */
    @POST(".")
    fun postTokenRequest(@Body body: JSONRPCPayload): Observable<TokenResponse>
}
