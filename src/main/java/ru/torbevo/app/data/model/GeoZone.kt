/*
 * Serializable zone record; fields missing from decoded input take their defaults, so coordinates
 * stay null and the radius is 150 metres.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GeoZone(
    val id: Int,
    val child: Int,
    val name: String,
    val kind: String = "other",
    val address: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val radius_m: Int = 150,
    val is_active: Boolean = true,
)
