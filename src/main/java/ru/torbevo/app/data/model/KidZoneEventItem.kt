package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Модели зон семьи.
 */
@Serializable
data class KidZoneEventItem(
    val id: Int,
    val zone: String,
    val kind: String = "checkin",
    val created_at: String? = null,
    val time: String? = null,
)
