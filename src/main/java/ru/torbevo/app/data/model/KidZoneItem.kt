/*
 * Holds one decoded zone; fields missing from the payload take the defaults below.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Coordinates stay null when absent, so a zone may have no position.
 */
@Serializable
data class KidZoneItem(
    val id: Int,
    val name: String,
    val kind: String = "other",
    val address: String = "",
    val radius_m: Int = 150,
    val lat: Double? = null,
    val lng: Double? = null,
)
