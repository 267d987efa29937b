package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.EmptyState

/**
 * Same argument order as EmptyTasksState and EmptyRewardsState: emoji, then the two texts.
 */
@Composable
private fun LazyItemScope.EmptyPiggyBankState() {
    EmptyState("🐷", "Копилок нет", "Попроси родителей завести цель — и начни копить")
}
