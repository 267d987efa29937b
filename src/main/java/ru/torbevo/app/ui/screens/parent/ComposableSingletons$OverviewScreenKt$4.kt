/*
 * Supplies the icon inside a BadgedBox: a send icon tinted evergreen and labelled "Чат семьи"
 * (family chat) for accessibility. Because it comes from the AutoMirrored set, it flips in
 * right-to-left layouts.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.theme.evergreen

internal object `ComposableSingletons$OverviewScreenKt$4` : Function3<BoxScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$BadgedBox`: BoxScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Чат семьи", tint = evergreen)
  }
}
