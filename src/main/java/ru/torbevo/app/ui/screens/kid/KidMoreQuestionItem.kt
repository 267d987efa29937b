package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More — daily question item.
 */
internal class KidMoreQuestionItem(
    private val onOpenQuestion: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Shares its icon with KidMoreChatItem, so only the title and subtitle tell the two rows
        // apart.
        KidMoreRow(
            "💬",
            "Вопрос дня",
            "Один вопрос для всей семьи",
            onOpenQuestion,
        )
    }
}
