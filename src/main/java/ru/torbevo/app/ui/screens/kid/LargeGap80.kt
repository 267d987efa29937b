package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

/**
 * Same value as SectionGap80; the two change independently of each other.
 */
@Composable
private fun LazyItemScope.LargeGap80() { Gap(80) }
