/*
 * Adds credentials to each outgoing request: login, registration and device-login paths pass
 * unchanged, a stored device token is sent as X-Device-Token, and otherwise a stored access token
 * is sent as a Bearer header.
 */
package ru.torbevo.app.data.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Подставляет токен устройства (X-Device-Token) или Bearer-токен во все запросы,
 * кроме входа и регистрации.
 */
class AuthInterceptor(private val tokens: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
        val path = original.url.encodedPath
        // This is a suffix match, so the base URL prefix does not matter.
        val isAuthFlow = path.endsWith("/auth/token/") ||
            path.endsWith("/auth/register/") ||
            path.endsWith("/devices/login/")
        if (isAuthFlow) {
            return chain.proceed(builder.build())
        }

        // Токен устройства ребёнка имеет приоритет над токеном родителя
        val deviceToken = tokens.deviceToken()
        if (!deviceToken.isNullOrEmpty()) {
            builder.header("X-Device-Token", deviceToken)
            // The early return keeps Authorization off requests that carry a device token.
            return chain.proceed(builder.build())
        }
        val access = tokens.accessToken()
        if (!access.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $access")
        }
        return chain.proceed(builder.build())
    }
}
