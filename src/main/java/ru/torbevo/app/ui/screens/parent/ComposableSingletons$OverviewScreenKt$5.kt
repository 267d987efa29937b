/*
 * Supplies the icon inside a BadgedBox: a notifications bell tinted evergreen with the
 * accessibility label "Уведомления" (notifications), so any badge the box adds sits on top of it.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.theme.evergreen

internal object `ComposableSingletons$OverviewScreenKt$5` : Function3<BoxScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$BadgedBox`: BoxScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    Icon(Icons.Default.Notifications, contentDescription = "Уведомления", tint = evergreen)
  }
}
