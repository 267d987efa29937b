package ru.torbevo.app.ui.screens.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.theme.Evergreen

/**
 * The RowScope receiver lets this fill a row-based content slot directly.
 */
internal val NotificationsReadAllText: @Composable RowScope.() -> Unit = {
    Text(
        text = "Прочитать все",
        color = Evergreen
    )
}
