/*
 * Holds one completion record linking a task and a child by integer id, encoded and decoded with
 * kotlinx.serialization.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TaskCompletion(
    val id: Int,
    val task: Int,
    val task_title: String? = null,
    val task_points: Int? = null,
    val task_category: String? = null,
    val child: Int,
    val child_name: String? = null,
    val date: String? = null,
    val status: String = "pending",
    val points: Int = 0
)
