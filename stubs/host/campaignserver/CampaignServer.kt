package stubs.campaignserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the campaign server that auth.client.ApiClient calls (the real one cannot be had). It binds
 * 127.0.0.1, issues and checks its own tokens, serves the campaigns and limits of a plain data file
 * (campaigns.json beside this file), records what `store` receives and serves the creative images under
 * /creatives/. Started by tests (`CampaignServer().start()`, client base URL = [url]) or standalone (see [main]).
 *
 * Protocol, as the client's code implies it (shapes chosen here; the model classes must use the same keys):
 * - Every call: `POST /`, body JSONRPCPayload `{"id":"1","method":M,"params":{..}}` (params may be absent;
 *   a "jsonrpc" member is ignored). Answers are flat objects that echo "id":
 *   - TokenResponse   `{"id":"1","token":"<JWT>"}`
 *   - ContextResponse `{"id":"1","context":{"campaigns":[..],"limits":{..}}}`
 *   - StoreResponse   `{"id":"1","success":true}`
 *   - ErrorResponse   `{"id":"1","error":{"code":C,"message":".."}}` with a non-2xx status; the client's
 *     `invalidTokenError` is `error.code == -32001` (HTTP 401). Other codes: -32700 parse error, -32601 unknown
 *     method, -32602 invalid params (HTTP 400), -32603 internal error (HTTP 500).
 * - getToken: no Authorization; params TokenParams (clientId required) -> a new token.
 * - reissueToken: `Authorization: JWT <token>` of a token this server issued, live or expired -> a new token;
 *   the old one is forgotten.
 * - getContext: `Authorization: JWT <token>`, params absent or `{"activate_ab_testing":false}` -> the data file,
 *   with "{base_url}" in its strings replaced by [url].
 * - store: `Authorization: <token>` (bare, as ApiClient.sendAnalytics sends it; "JWT <token>" is accepted too),
 *   params `{"model":"Impression","objects":[{..},..]}` -> recorded per model, success.
 *
 * Context JSON (CampaignsContext), keys of its model classes (com.obnenor.gandalf.model):
 * - Limits: `global_interval`, `interstitial_interval`, `sessions_interval` (seconds, numbers),
 *   `impressions_per_session`, `interstitials_per_session` (ints), `required_campaign_types` (campaign_type
 *   values); every key optional.
 * - ImpressionLimit (`impression_limit`): `global`, `session` (ints, optional).
 * - Event (`events[]`): `id` (event name), `global_positioning`, `version_positioning`, `session_positioning`.
 * - Positioning: `fixed_positions` [ints], `start_position`, `period`, `end_position` (ints, optional).
 * - CampaignSubscriptionStatus (`subscription_status`): "all" or a SubscriptionState value ("free", "trial",
 *   "paid", "trial_cancelled", "paid_cancelled").
 * - CreativeModel (`info.creative`): `{"type":"hardcoded"|"image"|"system_alert","info":CreativeInfo}`.
 * - SplashscreenModel (`info.splashscreen`): `{"type":"loader"|"popup"|"no","context":{..}}`, context keys
 *   `min_time`, `max_time` (loader), `time`, `timeout` (popup), `timeout` (no); time in seconds (the client
 *   multiplies it by 1000), max_time and timeout in milliseconds (SplashAdController.getTimeoutMillis).
 */
class CampaignServer(
    private val dataFile: File = File(DEFAULT_DATA_FILE),
    private val requestedPort: Int = 0,
    private val tokenTtlSeconds: Long = 3600,
    private val log: (String) -> Unit = {}
) {
    private val gson = Gson()
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }

    /**
     * Issued tokens and their expiry (epoch millis). A token that is not here is unknown.
     */
    private val tokens = ConcurrentHashMap<String, Long>()
    private val requests = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject?>>()
    private val stored = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int
        get() = server?.address?.port ?: throw IllegalStateException("Server is not started.")

    /**
     * Base URL for the client (Retrofit needs the trailing slash).
     */
    val url: String
        get() = "http://127.0.0.1:$port/"

    fun start(): CampaignServer {
        val pool = Executors.newFixedThreadPool(4)
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0).apply {
            executor = pool
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    log("Campaign server: ${e.message}")
                    respond(exchange, 500, error(null, INTERNAL_ERROR, e.message ?: "Internal error"))
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        executor = pool
        log("Campaign server listening on $url (data: ${dataFile.path})")
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /**
     * The objects that `store` received for [model], in arrival order.
     */
    fun received(model: String): List<JsonObject> = stored[model]?.toList() ?: emptyList()

    /**
     * The params of each call of [method] (null when the call had none), in arrival order.
     */
    fun requests(method: String): List<JsonObject?> = requests[method]?.toList() ?: emptyList()

    /**
     * Makes [token] expired: getContext and store answer the invalid-token error, reissueToken still takes it.
     */
    fun expire(token: String) {
        tokens.computeIfPresent(token) { _, _ -> 0L }
    }

    fun expireAll() {
        tokens.replaceAll { _, _ -> 0L }
    }

    /**
     * Forgets every token: each one is then unknown, even to reissueToken.
     */
    fun revokeAll() {
        tokens.clear()
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            exchange.requestMethod == "GET" && path.startsWith(CREATIVES_PATH) -> serveCreative(exchange, path.removePrefix(CREATIVES_PATH))
            exchange.requestMethod == "POST" && path == "/" -> {
                val body = exchange.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val answer = call(body, exchange.requestHeaders.getFirst("Authorization"))
                respond(exchange, answer.first, answer.second)
            }
            else -> {
                exchange.sendResponseHeaders(404, -1)
            }
        }
    }

    private fun serveCreative(exchange: HttpExchange, name: String) {
        val file = File(File(dataFile.absoluteFile.parentFile, "creatives"), name)
        if (!name.matches(Regex("[A-Za-z0-9_.-]+")) || name.startsWith(".") || !file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val bytes = file.readBytes()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun call(body: String, authorization: String?): Pair<Int, JsonObject> {
        val request = try {
            JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        } ?: return 400 to error(null, PARSE_ERROR, "Parse error")

        val id = request.get("id")
        val method = request.get("method")?.takeIf { it.isJsonPrimitive }?.asString
        val params = request.get("params")?.takeIf { it.isJsonObject }?.asJsonObject
        if (method != null) {
            requests.getOrPut(method) { CopyOnWriteArrayList() }.add(params)
        }
        log("Campaign server: $method")

        return when (method) {
            "getToken" -> getToken(id, params)
            "reissueToken" -> reissueToken(id, authorization)
            "getContext" -> getContext(id, authorization)
            "store" -> store(id, authorization, params)
            else -> 400 to error(id, METHOD_NOT_FOUND, "Method not found: $method")
        }
    }

    private fun getToken(id: JsonElement?, params: JsonObject?): Pair<Int, JsonObject> {
        val clientId = params?.get("clientId")?.takeIf { it.isJsonPrimitive }?.asString
        if (clientId.isNullOrEmpty()) {
            return 400 to error(id, INVALID_PARAMS, "clientId is required")
        }
        return 200 to answer(id) { addProperty("token", issueToken(clientId)) }
    }

    private fun reissueToken(id: JsonElement?, authorization: String?): Pair<Int, JsonObject> {
        val token = jwtToken(authorization)
        val subject = token?.let { subjectOf(it) }
        if (token == null || subject == null || tokens.remove(token) == null) {
            return 401 to invalidToken(id)
        }
        return 200 to answer(id) { addProperty("token", issueToken(subject)) }
    }

    private fun getContext(id: JsonElement?, authorization: String?): Pair<Int, JsonObject> {
        if (!isLive(jwtToken(authorization))) {
            return 401 to invalidToken(id)
        }
        val context = JsonParser.parseString(dataFile.readText().replace("{base_url}", url)).asJsonObject
        return 200 to answer(id) { add("context", context) }
    }

    private fun store(id: JsonElement?, authorization: String?, params: JsonObject?): Pair<Int, JsonObject> {
        val token = jwtToken(authorization) ?: authorization?.trim()
        if (!isLive(token)) {
            return 401 to invalidToken(id)
        }
        val model = params?.get("model")?.takeIf { it.isJsonPrimitive }?.asString
        val objects = params?.get("objects")?.takeIf { it.isJsonArray }?.asJsonArray
        if (model.isNullOrEmpty() || objects == null || objects.any { !it.isJsonObject }) {
            return 400 to error(id, INVALID_PARAMS, "model and objects are required")
        }
        stored.getOrPut(model) { CopyOnWriteArrayList() }.addAll(objects.map { it.asJsonObject })
        log("Campaign server: stored ${objects.size()} $model")
        return 200 to answer(id) { addProperty("success", true) }
    }

    /**
     * A JWT (HS256, this server's random key): {"sub": clientId, "jti", "iat", "exp"}.
     */
    private fun issueToken(subject: String): String {
        val now = System.currentTimeMillis()
        val claims = JsonObject().apply {
            addProperty("sub", subject)
            addProperty("jti", UUID.randomUUID().toString())
            addProperty("iat", now / 1000)
            addProperty("exp", now / 1000 + tokenTtlSeconds)
        }
        val unsigned = "${encode(JWT_HEADER)}.${encode(gson.toJson(claims))}"
        val token = "$unsigned.${sign(unsigned)}"
        tokens[token] = now + tokenTtlSeconds * 1000
        return token
    }

    /**
     * The subject of a well-formed token with this server's signature, else null.
     */
    private fun subjectOf(token: String): String? {
        val parts = token.split(".")
        if (parts.size != 3 || !MessageDigest.isEqual(sign("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())) {
            return null
        }
        return try {
            val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).asJsonObject
            claims.get("sub")?.asString
        } catch (e: Exception) {
            null
        }
    }

    private fun isLive(token: String?): Boolean {
        val expiry = token?.let { tokens[it] } ?: return false
        return subjectOf(token) != null && System.currentTimeMillis() < expiry
    }

    private fun jwtToken(authorization: String?): String? =
        authorization?.trim()?.takeIf { it.startsWith(JWT_PREFIX) }?.removePrefix(JWT_PREFIX)?.trim()

    private fun sign(data: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.toByteArray(Charsets.UTF_8)))
    }

    private fun encode(text: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray(Charsets.UTF_8))

    private fun answer(id: JsonElement?, fill: JsonObject.() -> Unit): JsonObject =
        JsonObject().apply {
            add("id", id)
            fill()
        }

    private fun invalidToken(id: JsonElement?) = error(id, INVALID_TOKEN, "Invalid token")

    private fun error(id: JsonElement?, code: Int, message: String): JsonObject =
        answer(id) {
            add("error", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
            })
        }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_DATA_FILE = "stubs/host/campaignserver/campaigns.json"
        const val INVALID_TOKEN = -32001
        const val PARSE_ERROR = -32700
        const val METHOD_NOT_FOUND = -32601
        const val INVALID_PARAMS = -32602
        const val INTERNAL_ERROR = -32603
        private const val CREATIVES_PATH = "/creatives/"
        private const val JWT_PREFIX = "JWT "
        private const val JWT_HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}"
    }
}

/**
 * Standalone: `[--port N] [--data FILE] [--token-ttl SECONDS]`; port 0 (the default) takes a free port. Runs until
 * the process is stopped.
 */
fun main(args: Array<String>) {
    fun option(name: String): String? = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }

    val server = CampaignServer(
        dataFile = File(option("--data") ?: CampaignServer.DEFAULT_DATA_FILE),
        requestedPort = option("--port")?.toInt() ?: 0,
        tokenTtlSeconds = option("--token-ttl")?.toLong() ?: 3600,
        log = { println(it) }
    )
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    server.start()
}
