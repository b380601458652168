/*
 * Retrofit interface that posts a JSON-RPC payload to the base URL with the given Authorization
 * value and emits the StoreResponse as an Observable.
 */
package app.network.api

import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface StoreApi {
    /**
     * The path "." resolves to the Retrofit base URL itself.
     */
    @POST(".")
    fun postStoreRequest(@Header("Authorization") token: String,
                         @Body payload: JSONRPCPayload): Observable<StoreResponse>
}
