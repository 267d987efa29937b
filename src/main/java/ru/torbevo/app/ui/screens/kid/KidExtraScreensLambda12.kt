package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KidExtraScreensLambda12 {
        /**
         * The LazyItemScope receiver means this can only be invoked where a lazy list item scope
         * exists.
         */
        val lambda2: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Занятия", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}
