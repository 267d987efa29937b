package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.torbevo.app.ui.theme.muted

internal object KidExtraScreensLambda10 {
        /**
         * This is the same two-line header as lambda1. The explicit fontWeight overrides the
         * style's weight, and the subtitle uses the muted colour.
         */
        val lambda18: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Ещё", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
            Text(text = "Всё, что не поместилось внизу", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
}
