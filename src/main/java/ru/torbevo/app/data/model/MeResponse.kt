/*
 * Serializable user record where id and username are required, while the names and email default
 * to empty.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val id: Int,
    val username: String,
    val first_name: String = "",
    val last_name: String = "",
    val email: String = ""
)
