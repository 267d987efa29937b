package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object KidExtraScreensLambda13 {
        /**
         * Uses titleMedium with Bold, the same as lambda2, so it sits below the headlineMedium
         * page header.
         */
        val lambda3: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Домашние задания", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}
