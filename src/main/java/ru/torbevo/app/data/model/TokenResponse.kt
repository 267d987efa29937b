/*
 * Serializable holder for an access token string and a refresh token string.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val access: String,
    val refresh: String,
)
