/*
 * Serializable task record; an omitted description, category or kind defaults to empty, "other" or
 * "daily".
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TaskWrite(
    val child: Int,
    val title: String,
    val description: String = "",
    val points: Int,
    val category: String = "other",
    val kind: String = "daily",
)
