/*
 * Serializable reply with challenge progress, target, status and reward minutes.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Each default fills in any key the decoded JSON omits.
 */
@Serializable
data class ChallengeRepsResponse(
    val ok: Boolean = true,
    val done: Int = 0,
    val target: Int = 0,
    val progress: Int = 0,
    val status: String = "active",
    val reward_minutes: Int = 0,
)
