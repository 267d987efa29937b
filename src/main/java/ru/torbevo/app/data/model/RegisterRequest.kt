/*
 * Serializable sign-up payload: only username and password must be supplied, and the name and
 * email fields default to empty strings.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val username: String,
    val password: String,
    val first_name: String = "",
    val last_name: String = "",
    val email: String = "",
)
