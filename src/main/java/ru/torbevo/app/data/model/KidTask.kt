/*
 * Decodes a task; only id and title are required, the rest take defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidTask(
    val id: Int,
    val title: String,
    val category: String = "other",
    val points: Int = 0,
    val status: String? = null,
    val completion_id: Int? = null,
)
