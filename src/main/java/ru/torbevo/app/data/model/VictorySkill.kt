/*
 * Serializable skill record; a missing area decodes as "mind", a missing level as 1.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VictorySkill(
    val id: Int,
    val title: String,
    val area: String = "mind",
    val level: Int = 1,
)
