package auth.client

/**
 * staging picks the test host, otherwise production.
 */
internal data class Endpoint(val staging: Boolean) {
    val baseUrl: String
        get() = if (staging) "https://test.service.example" else "https://prod.service.example"
}
