package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft
import ru.torbevo.app.ui.theme.muted

// Row of weekday chips; tapping one selects it, the selected day and today are highlighted.
@Composable
internal fun LazyItemScope.KidScheduleWeekdays(
    response: KidScheduleResponse,
    selectedDay: MutableIntState,
) {
    Row(
        modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The list position is the day number, so selectedDay and today_weekday must both count
        // from 0 in this same order; a value outside 0..6 highlights no chip.
        listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс").forEachIndexed { index: Int, label: String ->
                val selected: Boolean = index == selectedDay.intValue
                val today: Boolean = index == response.today_weekday
                Box(
                    modifier = Modifier.weight(1f).background(
                        when {
                            // Selected is checked first, so a chip that is both selected and today
                            // shows the selected colour.
                            selected -> evergreen
                            today -> evergreenSoft
                            else -> androidx.compose.material3.MaterialTheme.colorScheme.surfaceVariant
                        },
                        androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
                    ).clickable(onClick = {
                        selectedDay.intValue = index
                    }).padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        fontWeight = if (selected || today) FontWeight.Bold else FontWeight.Normal,
                        color = when {
                            // The text colour follows the same order as the background, so white
                            // text stays on the evergreen fill and evergreen text on the soft
                            // fill.
                            selected -> androidx.compose.ui.graphics.Color.White
                            today -> evergreen
                            else -> muted
                        },
                    )
                }
        }
    }
}
