package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Одно событие зоны (history и today_route в KidZonesResponse).
 */
@Serializable
data class KidZoneEventItem(
    val id: Int,
    val zone: String,
    val kind: String = "checkin",
    val created_at: String? = null,
    val time: String? = null,
)
