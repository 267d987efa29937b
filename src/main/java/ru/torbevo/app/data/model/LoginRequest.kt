/*
 * Serializable username and password pair, written under these exact property names.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
)
