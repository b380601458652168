/*
 * Retrofit interface that posts a JSON-RPC payload to the base URL and emits the decoded
 * ContextResponse through an RxJava Observable.
 */
package app.network.api

import com.obnenor.gandalf.network.model.ContextResponse
import com.obnenor.gandalf.network.model.JSONRPCPayload
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ContextApi {
    /**
     * These headers fix JSON for the request and reply. The token goes verbatim into
     * Authorization, so any scheme prefix must already be part of it.
     */
    @Headers("Content-Type: application/json;charset=utf-8", "Accept: application/json")
    @POST(".")
    fun postContextRequest(@Header("Authorization") token: String,
                           @Body payload: JSONRPCPayload): Observable<ContextResponse>
}
