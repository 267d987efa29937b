package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Изменение статуса ДЗ от ребёнка.
 */
@Serializable
data class KidHomeworkUpdate(
    val homework: Int,
    val status: String,
)
