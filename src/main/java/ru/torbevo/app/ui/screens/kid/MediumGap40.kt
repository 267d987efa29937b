package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

/**
 * Sits between ItemGap12 and the two Gap(80) variants in this package.
 */
@Composable
private fun LazyItemScope.MediumGap40() { Gap(40) }
