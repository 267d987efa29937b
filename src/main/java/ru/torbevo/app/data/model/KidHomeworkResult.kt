/*
 * Models a kid homework result; missing fields deserialize to null defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidHomeworkResult(
    val ok: Boolean? = null,
    val id: Int? = null,
    val status: String? = null,
    val message: String? = null,
)
