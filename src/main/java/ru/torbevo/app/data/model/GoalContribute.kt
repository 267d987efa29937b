/*
 * Serializable pair of an integer goal and an integer amount.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GoalContribute(
    val goal: Int,
    val amount: Int,
)
