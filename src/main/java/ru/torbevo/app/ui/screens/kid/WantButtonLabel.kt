package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.torbevo.app.ui.theme.ink

/**
 * Unlike DoneButtonLabel, the color is set explicitly to ink, so this label ignores the
 * surrounding content color.
 */
@Composable
private fun RowScope.WantButtonLabel() {
    Text("Хочу! ✨", color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
