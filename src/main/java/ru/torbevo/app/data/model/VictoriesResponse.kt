/*
 * Summary counters and lists decoded with kotlinx.serialization; property names serve directly as
 * the serialized keys.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to zero or an empty list.
 */
@Serializable
data class VictoriesResponse(
    val tasks_total: Int = 0,
    val streak: Int = 0,
    val streak_record: Int = 0,
    val points_earned: Int = 0,
    val challenges_done: Int = 0,
    val challenge_minutes: Int = 0,
    val goals_done: Int = 0,
    val wishes_converted: Int = 0,
    val moods_count: Int = 0,
    val achievements: List<VictoryAchievement> = emptyList(),
    val skills: List<VictorySkill> = emptyList(),
)
