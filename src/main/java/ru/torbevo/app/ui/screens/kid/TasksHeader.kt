package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import ru.torbevo.app.ui.theme.muted

/**
 * No Column wraps these two Texts, so how they are arranged is left to the calling item.
 */
@Composable
private fun LazyItemScope.TasksHeader() {
    Text("Мои задания", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Выполнил — нажми кнопку, родители подтвердят", color = muted, style = MaterialTheme.typography.bodyMedium)
}
