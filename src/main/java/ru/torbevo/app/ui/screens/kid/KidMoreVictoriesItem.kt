package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — streak / challenges / achievements item.
 */
internal class KidMoreVictoriesItem(
    private val onOpenVictories: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // One callback serves streaks, challenges and achievements alike.
        KidMoreRow(
            "🏆",
            "Мои победы",
            "Стрики, челленджи и достижения",
            onOpenVictories,
        )
    }
}
