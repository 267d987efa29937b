package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

/**
 * Identical to LargeGap80; editing this value leaves that one unchanged.
 */
@Composable
private fun LazyItemScope.SectionGap80() { Gap(80) }
