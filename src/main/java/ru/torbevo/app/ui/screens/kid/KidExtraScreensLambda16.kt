package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KidExtraScreensLambda16 {
        /**
         * Counterpart to lambda5. With no style given, Text falls back to LocalTextStyle.
         */
        val lambda6: @Composable RowScope.() -> Unit = {
            Text(text = "✅ Сделано", fontWeight = FontWeight.Bold)
        }
}
