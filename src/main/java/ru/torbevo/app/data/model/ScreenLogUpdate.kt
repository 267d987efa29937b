/*
 * Serializable update carrying required minutes and an optional note, empty when omitted.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenLogUpdate(
    val minutes: Int,
    val note: String = "",
)
