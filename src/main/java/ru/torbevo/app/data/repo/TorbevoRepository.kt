/*
 * Builds one Retrofit implementation of TorbevoApi whose calls go through an OkHttp client with an
 * interceptor and an authenticator, both built from the same TokenStore. Request and response
 * bodies convert through the json instance, which stays public so other code can decode with the
 * same settings.
 */
package ru.torbevo.app.data.repo

import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

import ru.torbevo.app.data.api.AuthInterceptor
import ru.torbevo.app.data.api.TorbevoApi
import ru.torbevo.app.data.api.TokenAuthenticator
import ru.torbevo.app.data.api.TokenStore

class TorbevoRepository(tokens: TokenStore) {

    /**
     * Lenient parsing: unknown keys are ignored, null or invalid values fall back to property
     * defaults, and null properties are left out when encoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(tokens))
        .authenticator(TokenAuthenticator(tokens))
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    val api: TorbevoApi = Retrofit.Builder()
        .baseUrl(TorbevoApi.BASE_URL) // base path /api/v1/
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(TorbevoApi::class.java)
}
