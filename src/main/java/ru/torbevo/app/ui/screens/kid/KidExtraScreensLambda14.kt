package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.EmptyState

internal object KidExtraScreensLambda14 {
        /**
         * Fixed empty-state item. It takes no data, so one shared instance suffices.
         */
        val lambda4: @Composable LazyItemScope.() -> Unit = {
            EmptyState(emoji = "🎉", title = "Домашки нет", message = "Можно отдыхать или сделать задание за баллы")
        }
}
