// Stand-in for the family REST server, for tests and local runs: serves the answers of Family over
// HTTP on 127.0.0.1 (a free port) under /api/v1/, checking the Bearer / X-Device-Token credentials.
package ru.torbevo.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DateTimeException
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer(private val seed: String = defaultSeed()) {
    /** One request as it came: its path below /api/v1/, the credentials it carried, the answer's status. */
    data class Request(val method: String, val path: String, val bearer: String?, val deviceToken: String?, val status: Int)

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    var family = Family.load(seed)
        private set
    val requests = CopyOnWriteArrayList<Request>()

    /** Starts serving; returns the base URL, e.g. http://127.0.0.1:PORT/api/v1/. */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}$PREFIX"
    }

    fun stop() { server?.stop(0); pool?.shutdownNow(); server = null }

    /** Back to the seed with an empty request log; tokens handed out before are no longer valid. */
    @Synchronized fun reset() { family = Family.load(seed); requests.clear() }

    // ---- test hooks ----
    /** Every access token given so far stops working (refresh tokens stay valid). */
    @Synchronized fun expireAccessTokens() = family.access.clear()
    val refreshCount get() = family.refreshes
    /** The child raises an SOS; returns its id. */
    @Synchronized fun raiseSos(childId: Int, note: String = "") = family.raiseSos(childId, note).also { family.version++ }
    @Synchronized fun setAppVersion(code: Int, version: String = "1.0.$code") {
        family.appVersion = JsonObject(family.appVersion + obj("version_code" to code, "version" to version))
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val device = ex.requestHeaders.getFirst("X-Device-Token")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2).map { p -> URLDecoder.decode(p, Charsets.UTF_8) }
            kv[0] to kv.getOrElse(1) { "" }
        }
        val (status, answer) = try {
            200 to answer(ex.requestMethod, path, query, ex.requestBody.readBytes().decodeToString(), bearer, device)
        } catch (e: HttpError) {
            e.code to obj("detail" to e.message)
        } catch (e: IllegalArgumentException) { // malformed JSON or number
            400 to obj("detail" to e.message)
        } catch (e: DateTimeException) {
            400 to obj("detail" to e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            500 to obj("detail" to e.toString())
        }
        requests += Request(ex.requestMethod, path.removePrefix(PREFIX), bearer, device, status)
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    @Synchronized
    private fun answer(method: String, path: String, q: Map<String, String>, body: String, bearer: String?, device: String?): JsonElement {
        if (!path.startsWith(PREFIX)) fail(404, "not under $PREFIX")
        val parts = path.removePrefix(PREFIX).trim('/').split('/')
        val id = parts.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        val route = parts.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        val key = "$method $route"
        val b = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
        val f = family
        val answer = when {
            route.startsWith("devices/") && route != "devices/login" -> {
                val kid = f.deviceKid(device) ?: fail(401, "X-Device-Token required")
                kid.lastSeen = Instant.now().truncatedTo(ChronoUnit.SECONDS)
                f.kidApi(key, kid, device!!, q, b)
            }
            route in OPEN -> f.parentApi(key, id, q, b)
            else -> {
                if (f.access[bearer ?: ""] == null) fail(401, "Bearer token required")
                f.parentApi(key, id, q, b)
            }
        }
        // any write that got through changes the family's state: parent/live's stamp follows it
        if (method != "GET") f.version++
        return answer
    }

    companion object {
        const val PREFIX = "/api/v1/"
        private val OPEN = setOf("auth/register", "auth/token", "auth/refresh", "devices/login")
        fun defaultSeed() = StubServer::class.java.getResource("/seed.json")!!.readText()
    }
}

/** Local runs: serves the seed until the process is stopped. */
fun main() = println("Stub of the family API: " + StubServer().start())
