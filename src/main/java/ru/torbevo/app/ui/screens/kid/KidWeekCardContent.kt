package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.torbevo.app.data.model.KidWeekDay
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.evergreen

/**
 * Builds the card body as a lambda. Each bar's position follows the order of the days list.
 */
@Composable
internal fun KidWeekCardContent(days: List<KidWeekDay>): @Composable (ColumnScope.() -> Unit) = {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Заработано за неделю", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(14.dp))
        // Values and labels are mapped from the same list in the same order, so they always have
        // equal length and bar i matches label i.
        BarChart(
            values = days.map { it.earned_points },
            labels = days.map { weekdayShort(it.weekday) },
            color = amber
        )
        Spacer(Modifier.height(16.dp))
        Text("Экранное время (минуты)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(14.dp))
        // Uses the same labels as the points chart, so the two charts line up day for day.
        BarChart(
            values = days.map { it.screen_minutes },
            labels = days.map { weekdayShort(it.weekday) },
            color = evergreen
        )
    }
}
