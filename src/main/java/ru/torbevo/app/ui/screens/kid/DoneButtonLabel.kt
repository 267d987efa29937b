package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * No color is given, so the text takes the surrounding content color, such as the button's.
 */
@Composable
private fun RowScope.DoneButtonLabel() {
    Text("Готово! ✓", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
