/*
 * Serializable child exercise challenge; missing fields decode to the defaults shown, so only id
 * is required.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidChallenge(
    val id: Int,
    val exercise: String = "squat",
    val exercise_label: String = "",
    val target: Int = 20,
    val done: Int = 0,
    val progress: Int = 0,
    val reward_minutes: Int = 15,
)
