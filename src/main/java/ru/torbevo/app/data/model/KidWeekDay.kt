/*
 * Serializable per-day record for a child; the three counts default to zero when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidWeekDay(
    val date: String,
    val weekday: Int,
    val screen_minutes: Int = 0,
    val earned_points: Int = 0,
    val tasks_done: Int = 0,
)
