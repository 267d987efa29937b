package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — «Моя неделя» item.
 */
internal class KidMoreWeekItem(
    private val onOpenWeek: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Text is inline Russian, not a resource, so translating this row means editing this call.
        KidMoreRow(
            "📊",
            "Моя неделя",
            "Сколько заработал и сколько экрана",
            onOpenWeek,
        )
    }
}
