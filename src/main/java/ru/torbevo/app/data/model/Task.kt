/*
 * Serializable task record; on decoding, every field except id, child and title may be absent and
 * takes its default.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Task(
    val id: Int,
    val child: Int,
    val child_name: String? = null,
    val title: String,
    val description: String = "",
    val points: Int = 0,
    val category: String = "other",
    val kind: String = "daily",
    val is_active: Boolean = true,
)
