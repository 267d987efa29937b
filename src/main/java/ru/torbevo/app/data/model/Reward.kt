/*
 * Serializable reward record; fields missing from the input take the listed defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Unlike RewardWrite, this carries an id and an active flag, and cost defaults to 0.
 */
@Serializable
data class Reward(
    val id: Int,
    val title: String,
    val description: String = "",
    val icon: String = "🎁",
    val kind: String = "experience",
    val cost: Int = 0,
    val is_active: Boolean = true,
)
