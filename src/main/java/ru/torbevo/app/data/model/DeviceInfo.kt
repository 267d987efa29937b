/*
 * Serializable device status in which each field is nullable and becomes null when absent from the
 * input.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceInfo(
    val battery: Int? = null,
    val charging: Boolean? = null,
    val last_seen: String? = null,
    val protection: Boolean? = null
)
