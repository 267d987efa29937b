/*
 * Redemption record for kotlinx.serialization; snake_case property names are used as keys, and
 * fields with defaults may be absent from decoded input.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Redemption(
    val id: Int,
    val child: Int,
    val child_name: String? = null,
    val reward: Int,
    val cost: Int = 0,
    val status: String = "requested",
    val created_at: String? = null,
)
