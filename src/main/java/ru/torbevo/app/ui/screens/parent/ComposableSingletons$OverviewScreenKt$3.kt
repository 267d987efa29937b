/*
 * Draws a refresh icon tinted with the theme's evergreen colour, with the accessibility label
 * "Обновить" (refresh); it needs no receiver, so it fits a plain content slot.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.theme.evergreen

internal object `ComposableSingletons$OverviewScreenKt$3` : Function2<Composer, Int, Unit> {
  override fun invoke(`$composer`: Composer, `$changed`: Int) {
    Icon(Icons.Default.Refresh, contentDescription = "Обновить", tint = evergreen)
  }
}
