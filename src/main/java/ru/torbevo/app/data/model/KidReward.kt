/*
 * Data for one reward, with its cost and status flags, readable by kotlinx.serialization.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only id and title are required; missing fields take their declared defaults.
 */
@Serializable
data class KidReward(
    val id: Int,
    val title: String,
    val icon: String = "🎁",
    val kind: String = "experience",
    val description: String = "",
    val cost: Int = 0,
    val affordable: Boolean = false,
    val requested: Boolean = false,
)
