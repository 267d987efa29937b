package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.torbevo.app.ui.theme.ink

/**
 * RowScope receiver means this is callable only inside a Row, such as a Material3 button's
 * content.
 */
@Composable
private fun RowScope.ShopButtonLabel() {
    Text("Магазин 🎁", color = ink, fontWeight = FontWeight.Bold)
}
