/*
 * Carries one child's dashboard snapshot, decoded by kotlinx.serialization into counters, lists
 * and optional sections.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Only child is required when decoding; any other absent key takes its default, and the snake_case
 * property names serve directly as the serialized keys.
 */
@Serializable
data class KidDashboard(
    val child: KidChild,
    val balance: Int = 0,
    val streak: Int = 0,
    val screen: ScreenInfo = ScreenInfo(),
    val tasks: List<KidTask> = emptyList(),
    val pending_count: Int = 0,
    val approved_count: Int = 0,
    val goals: List<KidGoal> = emptyList(),
    val mood_today: String? = null,
    val bonus_minutes_today: Int = 0,
    val eye_care: EyeCare? = null,
    val challenges: List<KidChallenge> = emptyList(),
    val question: KidQuestionState? = null,
)
