package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — wishlist item.
 */
internal class KidMoreWishesItem(
    private val onOpenWishes: () -> Unit,
) : LazyListContent {
    /**
     * The tap callback is passed through unchanged, so the caller decides what opening wishes
     * does.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "💭",
            "Мой вишлист",
            "Предложить свою идею награды",
            onOpenWishes,
        )
    }
}
