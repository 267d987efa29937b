/*
 * Serializable caps on kids and adults, each defaulting to one.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PlanLimits(
    val kids: Int = 1,
    val adults: Int = 1,
    val label: String = ""
)
