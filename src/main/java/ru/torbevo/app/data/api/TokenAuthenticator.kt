/*
 * Recovers from a 401 by getting a new access token with the stored refresh token, then replaying
 * the request once with the new Bearer header. authenticate checks the path, the retry count and
 * the refresh token, then calls refreshAccess. refreshAccess posts to auth/refresh/ on its own
 * client, pulls the access value out of the JSON reply and stores it through TokenStore.
 */
package ru.torbevo.app.data.api

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/**
 * При 401 обновляет access-токен по refresh-токену и повторяет запрос.
 * Вызывается синхронно из OkHttp, поэтому корутина выполняется через runBlocking.
 */
class TokenAuthenticator(private val tokens: TokenStore) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val path = response.request.url.encodedPath
        if (!path.startsWith("/api/v1/")) return null

        // Allows one retry at most: the first 401 counts 1 and is replayed, while a 401 on the
        // replay counts 2 and goes back to the caller.
        if (responseCount(response) >= 2) return null

        val refresh = tokens.refreshToken()?.takeIf { it.isNotEmpty() } ?: return null

        val newAccess = runCatching { refreshAccess(refresh) }.getOrNull()
            ?: return null

        return response.request.newBuilder()
            .header("Authorization", "Bearer $newAccess")
            .build()
    }

    /** Возвращает новый access-токен или пустую строку, если обновить не удалось. */
    private fun refreshAccess(refresh: String): String {
        val client = OkHttpClient()
        val body = """{"refresh":"$refresh"}"""
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder()
            .url("${TorbevoApi.BASE_URL}auth/refresh/")
            .post(body)
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return ""
            val json = resp.body?.string() ?: return ""
            val access = Regex("\"access\"\\s*:\\s*\"([^\"]+)\"").find(json)?.groupValues?.get(1)
                ?: return ""
            // The token is stored before it is returned, so later requests also pick it up from
            // TokenStore.
            runBlocking { tokens.updateAccess(access) }
            return access
        }
    }

    private fun responseCount(response: Response): Int {
        var current: Response? = response
        var count = 1
        while (current?.priorResponse != null) {
            count++
            current = current.priorResponse
        }
        return count
    }
}
