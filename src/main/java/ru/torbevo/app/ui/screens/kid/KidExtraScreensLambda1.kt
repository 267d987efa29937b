package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.torbevo.app.ui.theme.muted

internal object KidExtraScreensLambda1 {
        /**
         * Held in an object, so one lambda instance is reused across recompositions. The explicit
         * fontWeight overrides the weight from headlineMedium.
         */
        val lambda1: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Моё расписание", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
            Text(text = "Уроки, кружки, домашка и контрольные", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
}
