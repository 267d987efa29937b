/*
 * Serializable poll result with commands and an optional dashboard; missing fields default to an
 * empty list or null.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidPollResponse(
    val commands: List<KidPollCommand> = emptyList(),
    val dashboard: KidPollDashboard? = null,
)
