package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidHomeworkItem(
    val id: Int,
    val subject: String,
    val title: String,
    val due_date: String,
    val status: String = "todo",
    val overdue: Boolean = false,
)
