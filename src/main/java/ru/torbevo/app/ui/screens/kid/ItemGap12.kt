package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

/**
 * The LazyItemScope receiver limits calls to inside a lazy list item block.
 */
@Composable
private fun LazyItemScope.ItemGap12() { Gap(12) }
