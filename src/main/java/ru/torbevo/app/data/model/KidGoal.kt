/*
 * Serializable goal record; an omitted icon takes its default, while omitted target, saved and
 * progress decode as zero.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidGoal(
    val id: Int,
    val title: String,
    val icon: String = "🎯",
    val target: Int = 0,
    val saved: Int = 0,
    val progress: Int = 0
)
