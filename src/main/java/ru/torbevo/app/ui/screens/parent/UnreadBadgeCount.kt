package ru.torbevo.app.ui.screens.parent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.logic.UiState

// Показывается только при состоянии Data — вызывающий код это проверяет.
@Composable internal fun UnreadBadgeCount(state: State<UiState<OverviewResponse>>) {
    Text((state.value as UiState.Data<OverviewResponse>).value.unread_notifications.toString())
}
