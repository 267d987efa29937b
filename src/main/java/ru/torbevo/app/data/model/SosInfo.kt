/*
 * Serializable SOS record; note, ts, ago and has_geo fall back to defaults when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SosInfo(
    val id: Int,
    val child: String,
    val child_id: Int,
    val note: String = "",
    val ts: String? = null,
    val ago: String = "",
    val has_geo: Boolean = false,
)
