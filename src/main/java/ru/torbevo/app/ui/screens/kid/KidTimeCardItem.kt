package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import ru.torbevo.app.data.model.KidDashboard

internal class KidTimeCardItem(
    private val dashboard: KidDashboard,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // The trailing () invokes the content object so it composes inside the rounded card.
        Card(shape = RoundedCornerShape(20.dp)) { KidTimeCardContent(dashboard)() }
    }
}
