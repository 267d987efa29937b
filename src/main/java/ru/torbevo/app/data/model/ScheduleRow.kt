package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Одна запись расписания.
 */
@Serializable
data class ScheduleRow(
    val id: Int,
    val time_start: String,
    val time_end: String? = null,
    val subject: String? = null,
    val title: String? = null,
    /** Цвет в hex; по умолчанию "#5B8DEF". */
    val color: String = "#5B8DEF",
    val room: String = "",
    val place: String = "",
    /** Вид записи; по умолчанию "lesson". */
    val kind: String = "lesson",
)
