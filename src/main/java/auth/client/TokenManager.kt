package auth.client

import android.annotation.SuppressLint
import app.campaigns.GandalfConfig
import app.campaigns.GandalfPreferences
import app.support.SessionCounter
import app.support.isZero
import com.obnenor.gandalf.network.model.JSONRPCPayload
import com.obnenor.gandalf.network.model.TokenResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Hands out one auth token and merges concurrent requests into a single network call, so every
 * queued callback gets the same result. Results arrive on the main thread.
 */
internal class TokenManager(
    private val apiClient: ApiClient,
    private val storage: GandalfPreferences,
    private val clientInfo: GandalfConfig,
    sessionCounter: SessionCounter
) {
    /**
     * LOADING while a fetch or reissue is in flight. Only awaitToken sets it and only
     * handleTokenResult clears it.
     */
    @Volatile private var state = TokenState.IDLE
    private val callbacks = mutableListOf<(Result<String>) -> Unit>()

    /**
     * Set by rejectToken when the given token equals the stored one. While true, getToken asks the
     * server instead of handing out the stored value. Cleared when a new token arrives or a
     * reissue is refused.
     */
    private var tokenRejected = false

    init {
        // Drop the stored token while the session count is still zero
        if (isZero(sessionCounter.sessionCount)) {
            storage.getAuthToken().delete()
        }
    }

    private val storedToken: String get() = storage.getAuthToken().get()

    /**
     * A non-empty stored token is returned at once without touching state. An empty one starts a
     * getToken request.
     */
    private fun resolveToken(callback: (Result<String>) -> Unit) {
        storedToken.let {
            if (it.isNotEmpty()) {
                callback(Result.success(it))
                return
            }

            awaitToken(callback, needsReissue = false)
        }
    }

    /**
     * Example: after rejectToken(stored), a call reissues using the stored token. If storage was
     * emptied since then, it requests a new token instead.
     */
    fun getToken(callback: (Result<String>) -> Unit) {
        if (tokenRejected) {
            awaitToken(callback, needsReissue = storedToken.isNotEmpty())
        } else {
            resolveToken(callback)
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchNewToken() {
        apiClient.requestToken(clientInfo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                handleTokenResult(Result.success(it), null)
            }, {
                handleTokenResult(
                    Result.failure(it),
                    tokenPayload(clientInfo)
                )
            })
    }

    @SuppressLint("CheckResult")
    private fun refreshToken() {
        apiClient.reissueToken(storedToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { handleTokenResult(Result.success(it), null) },
                {
                    // A refused reissue falls back to a new token (getToken); the waiting
                    // callbacks stay queued and get its result.
                    tokenRejected = false
                    storage.getAuthToken().delete()
                    fetchNewToken()
                })
    }

    fun rejectToken(token: String) {
        tokenRejected = token.isNotEmpty() && token == storedToken
    }

    private fun awaitToken(callback: (Result<String>) -> Unit, needsReissue: Boolean) {
        // The callback is queued before the state check, so a caller arriving mid-request is
        // served rather than dropped.
        callbacks += callback
        // A request is already running; the callback is served when it finishes
        if (state == TokenState.LOADING) return

        state = TokenState.LOADING

        if (needsReissue) {
            refreshToken()
        } else {
            fetchNewToken()
        }
    }

    private fun onTokenReceived(token: String) {
        tokenRejected = false
        // Stored before callbacks run, so a callback that reads storage sees the new token.
        storage.getAuthToken().set(token)
        callbacks.forEach { it.invoke(Result.success(token)) }
        callbacks.clear()
    }

    private fun notifyFailure(error: Throwable) {
        callbacks.forEach { it.invoke(Result.failure(error)) }
        callbacks.clear()
    }

    private fun handleTokenResult(result: Result<TokenResponse>, requestBody: JSONRPCPayload?) {
        // Cleared before callbacks run, so a callback may start a new request.
        state = TokenState.IDLE
        if (result.isSuccess) {
            val token = result.getOrThrow().token
            if (token != null) {
                onTokenReceived(token)
            } else {
                // A success without a token counts as a failure for every waiting caller.
                notifyFailure(IllegalStateException("Illegal state: token is empty."))
            }
        } else {
            val err = result.exceptionOrNull() as? HttpException
            val body = err?.response()
            val message = body?.errorBody()
            // HTTP errors with an error body are reported together with the request that failed
            val error =
                if (err != null && body != null && message != null) {
                    // string() consumes the error body, so it can be read only once. requestBody
                    // is rebuilt the same way as the payload that was sent.
                    Exception("Error: ${message.string()}. RequestBody: ${Gson().toJson(requestBody)}")
                } else {
                    result.exceptionOrNull()
                }
            notifyFailure(error ?: IllegalStateException("Unknown error"))
        }
    }

    enum class TokenState {
        IDLE,
        LOADING
    }
}
