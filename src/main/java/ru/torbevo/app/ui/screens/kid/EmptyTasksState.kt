package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.EmptyState

/**
 * Arguments are positional, so their order must match EmptyState's parameter order.
 */
@Composable
private fun LazyItemScope.EmptyTasksState() {
    EmptyState("🎈", "Заданий нет", "Сегодня можно отдыхать!")
}
