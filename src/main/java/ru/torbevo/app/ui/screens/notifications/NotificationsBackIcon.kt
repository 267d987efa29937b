package ru.torbevo.app.ui.screens.notifications

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.theme.Evergreen

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the description labels it for screen
 * readers.
 */
internal val NotificationsBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = Evergreen
    )
}
