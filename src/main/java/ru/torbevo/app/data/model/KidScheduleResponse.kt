package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

// ── Расписание сегодня ────────────────────────────────────────────────────────

@Serializable
data class KidScheduleResponse(
    val today_weekday: Int     = 0,
    val week: List<ScheduleDay> = emptyList(),
    val now_item: ScheduleRow? = null,
    val next_item: ScheduleRow? = null,
    val homeworks: List<KidHomeworkItem> = emptyList(),
    val tests: List<KidTestItem> = emptyList(),
)
