/*
 * Sends the campaign service's JSON-RPC calls through Retrofit and returns each reply as an RxJava
 * Observable. The payloads come from the factory functions in PayloadFactory. Token reissue and
 * context calls send the token in a "JWT <token>" header. The Retrofit instance and the three
 * services are built lazily, on first use. Token and context calls retry on error; analytics sends
 * do not.
 */
package auth.client

import app.campaigns.GandalfConfig
import app.network.api.ContextApi
import app.network.api.StoreApi
import app.network.api.TokenApi
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.StoreResponse
import com.obnenor.gandalf.network.model.TokenResponse
import io.reactivex.Observable

internal class ApiClient(
    private val endpoint: Endpoint,
    private val isLoggingEnabled: Boolean
    ) {
    /**
     * Built once on first access and shared by all three services, so every call uses the same
     * OkHttp client and base URL.
     */
    private val retrofit by lazy { RetrofitFactory(endpoint, isLoggingEnabled).buildRetrofit() }
    private val tokenApi by lazy { retrofit.create(TokenApi::class.java) }
    private val contextApi by lazy { retrofit.create(ContextApi::class.java) }
    private val analyticsApi by lazy { retrofit.create(StoreApi::class.java) }

    private fun authHeader(token: String) = "JWT $token"

    fun requestToken(clientInfo: GandalfConfig): Observable<TokenResponse> {
        // retry(3) resubscribes up to three times after an error, so one call makes at most four
        // attempts before the error reaches the subscriber.
        return tokenApi.postTokenRequest(tokenPayload(clientInfo))
            .retry(3)
    }

    fun reissueToken(token: String): Observable<TokenResponse> {
        return tokenApi.postAuthorizedTokenRequest(authHeader(token), tokenReissuePayload())
            .retry(3)
    }

    fun fetchContext(token: String, skipSegmentation: Boolean): Observable<CampaignsContext> {
        return contextApi.postContextRequest(authHeader(token), contextPayload(skipSegmentation = skipSegmentation))
            .retry(3)
            .map { it.context }
    }

    fun sendAnalytics(token: String, payload: JSONRPCPayload): Observable<StoreResponse> {
        return analyticsApi.postStoreRequest(token, payload)
    }
}
