/*
 * Serializable model of one weekday's schedule, holding separate lessons and activities.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Lessons or activities absent from the input decode as empty lists.
 */
@Serializable
data class ScheduleDay(
    val weekday: Int,
    val lessons: List<ScheduleRow> = emptyList(),
    val activities: List<ScheduleRow> = emptyList()
)
