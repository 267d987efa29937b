/*
 * Decodes a balance and a KidGoal list, falling back to zero and an empty list when either is
 * absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidGoalsResponse(
    val balance: Int = 0,
    val goals: List<KidGoal> = emptyList(),
)
