/*
 * Serializable record of a task's id, title and points; category becomes "other" when input omits
 * it.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PendingCompletion(
    val id: Int,
    val task_id: Int,
    val title: String,
    val points: Int,
    val category: String = "other"
)
