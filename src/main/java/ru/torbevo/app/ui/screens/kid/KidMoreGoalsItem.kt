package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — piggy bank (goals) item.
 */
internal class KidMoreGoalsItem(
    private val onOpenGoals: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Arguments are positional, and all three texts are Strings, so swapping them would still
        // compile.
        KidMoreRow(
            "🐷",
            "Копилка",
            "Откладывай на большую мечту",
            onOpenGoals,
        )
    }
}
