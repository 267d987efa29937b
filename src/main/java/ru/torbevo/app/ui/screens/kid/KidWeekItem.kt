package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import ru.torbevo.app.data.model.KidWeekDay

/**
 * Week card item for a lazy list. Days pass through unchanged, so chart order follows this list's
 * order.
 */
internal fun KidWeekItem(days: List<KidWeekDay>): @Composable LazyItemScope.() -> Unit = {
    Card(
        shape = RoundedCornerShape(20.dp),
        content = KidWeekCardContent(days)
    )
}
