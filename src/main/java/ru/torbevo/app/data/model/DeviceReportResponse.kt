/*
 * Deserialized device-report reply: optional ok flag and zone event results, defaulting to an
 * empty list when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceReportResponse(
    val ok: Boolean? = null,
    val zone_events: List<ZoneEventResult> = emptyList()
)
