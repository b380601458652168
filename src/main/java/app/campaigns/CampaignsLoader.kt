/*
 * Fetches the campaigns context from the API and hands it to listener. load starts the chain only
 * when idle, then gets a token and requests the context. If the server reports an invalid token,
 * the loader rejects it and asks for a new token while staying in LOADING. Every other outcome
 * returns the state to IDLE, so a later load can run again.
 */
package app.campaigns

import android.annotation.SuppressLint
import app.support.CrashLogger
import app.support.helpers.fromJson
import auth.client.ApiClient
import auth.client.TokenManager
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.HttpException

internal class CampaignsLoader(
    private val client: ApiClient,
    private val authProvider: TokenManager,
    private val user: User
) {
    enum class LoaderState {
        IDLE, LOADING
    }

    @Volatile
    private var state = LoaderState.IDLE

    var listener: ((CampaignsContext) -> Unit)? = null

    fun load() {
        // Any call made during an active load is dropped, not queued.
        if (state == LoaderState.LOADING) return

        state = LoaderState.LOADING

        requestAuthToken()
    }

    private fun requestAuthToken() {
        authProvider.getToken { result ->
            if (result.isSuccess) {
                requestContext(result.getOrThrow())
            } else {
                CrashLogger.log("Failed to fetch authorization token.", result.exceptionOrNull())
                state = LoaderState.IDLE
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestContext(token: String) {
        client.fetchContext(token, user.supportABTesting)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                listener?.invoke(response)
                state = LoaderState.IDLE
            }, { e1 ->
                when (e1) {
                    is HttpException -> {
                        // The error body is read here, and handleRequestError decides whether to
                        // retry.
                        handleRequestError(token, e1.response()!!.errorBody())
                    }
                    else -> {
                        CrashLogger.log("Failed to request context.", e1)
                        state = LoaderState.IDLE
                    }
                }
            })
    }

    private fun handleRequestError(token: String, errorBody: ResponseBody?) {
        if (errorBody != null) {
            val errorResponse = fromJson(
                Gson(), errorBody.string(), ErrorResponse::class.java
            )
            // Only the invalid-token case keeps LOADING and retries. The retry has no limit here,
            // so each rejection leads to another token request.
            if (errorResponse != null && errorResponse.invalidTokenError) {
                authProvider.rejectToken(token)
                requestAuthToken()
                return
            }
        }

        // Other HTTP errors and a missing body end the load without logging.
        state = LoaderState.IDLE
    }

}
