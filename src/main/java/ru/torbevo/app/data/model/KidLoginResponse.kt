/*
 * Holds the decoded reply to a child's login: a token, the child, and dashboard counts, tasks,
 * goals and screen info.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Only token and child lack defaults, so decoding fails without them; property names such as
 * pending_count must match the JSON keys exactly.
 */
@Serializable
data class KidLoginResponse(
    val token: String,
    val child: KidChild,
    val balance: Int = 0,
    val streak: Int = 0,
    val screen: ScreenInfo = ScreenInfo(),
    val tasks: List<KidTask> = emptyList(),
    val pending_count: Int = 0,
    val approved_count: Int = 0,
    val goals: List<KidGoal> = emptyList(),
    val mood_today: String? = null,
)
