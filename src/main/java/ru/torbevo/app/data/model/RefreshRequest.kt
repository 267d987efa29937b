/*
 * Serializable request body with one required field, encoded under the key refresh.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refresh: String
)
