/*
 * Serializable device status whose battery, charging and last_seen fields each default to null
 * when missing.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidZoneDevice(
    val battery: Int? = null,
    val charging: Boolean? = null,
    val last_seen: String? = null,
)
