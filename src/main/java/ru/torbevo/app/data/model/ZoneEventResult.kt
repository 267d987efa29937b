/*
 * Holds two strings, zone and kind, serializable with kotlinx.serialization.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable data class ZoneEventResult(
    val zone: String,
    val kind: String,
)
