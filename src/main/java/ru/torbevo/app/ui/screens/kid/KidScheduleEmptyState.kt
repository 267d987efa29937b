package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.ui.components.EmptyState

// Shown when the selected day has no activities.
@Composable
internal fun LazyItemScope.KidScheduleEmptyState(
    response: KidScheduleResponse,
    selectedDay: MutableIntState,
) {
    // The message depends on whether the viewed day is today, using the same day numbering as the
    // chip row.
    EmptyState(
        "🎈",
        "Занятий нет",
        if (selectedDay.intValue == response.today_weekday) "Сегодня свободно!" else "Этот день свободен",
    )
}
