/*
 * Serializable command record; fields missing from the input decode to the defaults shown.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidPollCommand(
    val id: Int,
    val kind: String = "ring",
    val payload: String = "",
    val status: String = "queued",
)
