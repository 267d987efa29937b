/*
 * Serializable zone with an id and name, whose kind falls back to "other" when missing.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CurrentZone(
    val id: Int,
    val name: String,
    val kind: String = "other"
)
