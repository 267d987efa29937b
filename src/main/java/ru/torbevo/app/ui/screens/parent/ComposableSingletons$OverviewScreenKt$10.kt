/*
 * Renders a lazy list item that shows the section heading "Последние события" (latest events)
 * through the shared SectionTitle component, taking no parameters.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.components.SectionTitle

internal object `ComposableSingletons$OverviewScreenKt$10` :
    Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    SectionTitle(title = "Последние события")
  }
}
