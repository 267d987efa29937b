/*
 * Holds an optional device status report; every field defaults to null, so any subset can be built
 * or decoded.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the property names as written, such as device_name.
 */
@Serializable
data class DeviceReport(
    val battery: Int? = null,
    val charging: Boolean? = null,
    val device_name: String? = null,
    val app_version: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val zone: Int? = null,
    val kind: String? = null
)
