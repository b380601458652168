/*
 * Builds the Retrofit instance that ApiClient uses. It runs on an OkHttp client with a logging
 * interceptor and connect, read and write timeouts. It adds an RxJava2 call adapter, so service
 * methods can return Observables, and a Gson converter for JSON bodies. Each buildRetrofit call
 * creates a new OkHttpClient.
 */
package auth.client

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The three timeouts are in seconds, 30 each unless given.
 */
internal class RetrofitFactory(
    private val endpoint: Endpoint,
    private val isLoggingEnabled: Boolean,
    private val connectTimeout: Long = 30,
    private val readTimeout: Long = 30,
    private val writeTimeout: Long = 30
) {
    private fun loggingLevel(): HttpLoggingInterceptor.Level {
        // BODY logs the headers and bodies of requests and responses; NONE logs nothing.
        val result = if (isLoggingEnabled) HttpLoggingInterceptor.Level.BODY else {
            HttpLoggingInterceptor.Level.NONE
        }
        return result
    }

    private fun buildOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(buildLoggingInterceptor())
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .build()

    private fun buildLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            level = loggingLevel()
        }
    }

    fun buildRetrofit(): Retrofit =
        Retrofit.Builder()
            .baseUrl(endpoint.baseUrl)
            .client(buildOkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
