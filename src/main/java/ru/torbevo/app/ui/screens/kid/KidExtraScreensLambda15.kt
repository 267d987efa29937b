package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KidExtraScreensLambda15 {
        /**
         * The RowScope receiver fits any slot taking RowScope content, such as a Button's.
         */
        val lambda5: @Composable RowScope.() -> Unit = {
            Text(text = "💪 Делаю", fontWeight = FontWeight.Bold)
        }
}
