package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.EmptyState

/**
 * Uses the same emoji-first argument order as the other empty-state composables here.
 */
@Composable
private fun LazyItemScope.EmptyRewardsState() {
    EmptyState("🎁", "Наград пока нет", "Родители скоро добавят!")
}
