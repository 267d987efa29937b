/*
 * Serializable achievement record; a missing date decodes as null.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VictoryAchievement(
    val id: Int,
    val title: String,
    val date: String? = null,
)
