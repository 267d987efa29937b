/*
 * Decodes a kid-zones payload with kotlinx.serialization; absent keys fall back to empty lists or
 * null.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidZonesResponse(
    val zones: List<KidZoneItem> = emptyList(),
    val current_zone: KidCurrentZone? = null,
    val device: KidZoneDevice? = null,
    val history: List<KidZoneEventItem> = emptyList(),
    val today_route: List<KidZoneEventItem> = emptyList(),
)
