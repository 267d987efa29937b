/*
 * Serializable pair of optional zone and battery integers, both defaulting to null when omitted.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidZoneAction(
    val zone: Int? = null,
    val battery: Int? = null,
)
