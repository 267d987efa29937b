package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.evergreen

internal class KidHomeRowItem(
    private val dashboard: KidDashboard,
) {
    /**
     * The scope is accepted only so this fits a lazy list item block. It is never read.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Equal weights split the width left after the 12dp gap evenly between the two cards. Top
        // alignment lines up their upper edges when heights differ.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Card(Modifier.weight(1f), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = evergreen)) { KidHomeRowFirstCard(dashboard) }
            Card(Modifier.weight(1f), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = amber)) { KidHomeRowSecondCard(dashboard) }
        }
    }
}
