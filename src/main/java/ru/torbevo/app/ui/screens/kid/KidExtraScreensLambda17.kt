package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KidExtraScreensLambda17 {
        /**
         * Styled like lambda2 and lambda3, so all section titles look alike.
         */
        val lambda7: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Контрольные", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}
