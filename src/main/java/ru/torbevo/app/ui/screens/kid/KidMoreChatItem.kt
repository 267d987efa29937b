package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More chat item.
 */
internal class KidMoreChatItem(
    private val onOpenChat: () -> Unit,
) : LazyListContent {
    /**
     * Same icon as KidMoreQuestionItem, so keep this title distinct.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "💬",
            "Чат с родителем",
            "Написать, спросить, рассказать",
            onOpenChat,
        )
    }
}
