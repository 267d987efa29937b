package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — store reward item.
 */
internal class KidMoreStoreItem(
    private val onOpenStore: () -> Unit,
) : LazyListContent {
    /**
     * Extension on LazyItemScope, so this can only be called from inside a lazy list item.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "🎁",
            "Магазин наград",
            "Обменяй баллы на награду",
            onOpenStore,
        )
    }
}
