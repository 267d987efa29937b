package ru.torbevo.app.ui.screens.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

/**
 * The LazyItemScope receiver lets this serve directly as a lazy-list item body.
 */
internal val NotificationsGap: @Composable LazyItemScope.() -> Unit = {
    Gap(h = 24)
}
