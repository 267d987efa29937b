package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * More item for sport challenges.
 */
internal class KidMoreChallengeItem(
    private val onOpenChallenge: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // The icon is a UTF-16 surrogate pair written as escapes, so both halves must stay
        // together.
        KidMoreRow(
            "\uD83D\uDCAA",
            "Спорт-челленджи",
            "Бонусные минуты за движение",
            onOpenChallenge,
        )
    }
}
