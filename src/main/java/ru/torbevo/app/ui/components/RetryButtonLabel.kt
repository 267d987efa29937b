/*
 * Provides a button's RowScope content that shows the Russian retry label "Повторить".
 */
package ru.torbevo.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val RetryButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Повторить")
}
