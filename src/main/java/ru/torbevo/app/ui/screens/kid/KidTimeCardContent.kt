package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.ui.components.LabeledProgress
import ru.torbevo.app.ui.components.minutesLabel
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok

/**
 * Draws today's screen-time summary from the dashboard. It must be invoked with () inside a
 * composable to render.
 */
internal class KidTimeCardContent(
    private val dashboard: KidDashboard,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(18.dp)) {
            Text("⏱️ Экранное время на сегодня", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(10.dp))
            // When no time is available the bar shows empty instead of dividing by zero. Example:
            // 30 used of 120 available gives 0.25.
            LabeledProgress(
                if (dashboard.screen.available > 0) dashboard.screen.used.toFloat() / dashboard.screen.available else 0f,
                "Использовано ${minutesLabel(dashboard.screen.used)} из ${minutesLabel(dashboard.screen.available)}",
                amber,
            )
            Spacer(Modifier.height(6.dp))
            // The bonus suffix is added only for a positive bonus. Example: 15 gives " · +15 бонус
            // за спорт".
            Text(
                "Осталось: ${minutesLabel(dashboard.screen.left)}" +
                    if (dashboard.bonus_minutes_today > 0) " · +${dashboard.bonus_minutes_today} бонус за спорт" else "",
                fontWeight = FontWeight.Bold,
                color = ok,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text("Выполняй задания — время прибавится!", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
    }
}
