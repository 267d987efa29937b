package ru.torbevo.app.ui.screens.parent

import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.theme.amber2

@Composable internal fun NotificationBadge(state: State<UiState<OverviewResponse>>) {
    Badge(containerColor = amber2) { UnreadBadgeCount(state) }
}
