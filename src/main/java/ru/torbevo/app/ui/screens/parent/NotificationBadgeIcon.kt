package ru.torbevo.app.ui.screens.parent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.theme.evergreen

@Composable internal fun NotificationBadgeIcon(state: State<UiState<OverviewResponse>>) {
    if (state.value is UiState.Data &&
        (state.value as UiState.Data<OverviewResponse>).value.unread_notifications > 0
    ) {
        BadgedBox(
            badge = { NotificationBadge(state) }
        ) {
            Icon(Icons.Default.Notifications, contentDescription = "Уведомления",
                 tint = evergreen)
        }
    } else {
        Icon(Icons.Default.Notifications, contentDescription = "Уведомления",
             tint = evergreen)
    }
}
