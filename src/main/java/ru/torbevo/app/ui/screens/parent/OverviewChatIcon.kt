package ru.torbevo.app.ui.screens.parent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.theme.amber2
import ru.torbevo.app.ui.theme.evergreen

@Composable
internal fun OverviewChatIcon(vm: ParentViewModel) {
    if (vm.liveChatUnread > 0) {
        BadgedBox(
            badge = { ChatBadgeContent(vm) }
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Чат семьи",
                 tint = evergreen)
        }
    } else {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Чат семьи",
             tint = evergreen)
    }
}

@Composable private fun ChatBadgeContent(vm: ParentViewModel) {
    Badge(containerColor = amber2) { Text(vm.liveChatUnread.toString()) }
}
