package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Neither fontSize nor color is set, so both come from the surrounding text style and content
 * color.
 */
@Composable
private fun RowScope.AddPointsButtonLabel() {
    Text("Положить баллы 🐷", fontWeight = FontWeight.Bold)
}
