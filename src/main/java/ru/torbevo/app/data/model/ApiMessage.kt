package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Plain acknowledgement of a write; every field has a default, so an empty object decodes.
 */
@Serializable
data class ApiMessage(
    val ok: Boolean = true,
    val message: String? = null,
)
