/*
 * Renders a lazy list item with the section heading "Подтвердить задания" (confirm tasks), drawn
 * by the shared SectionTitle component.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.components.SectionTitle

internal object `ComposableSingletons$OverviewScreenKt$7` :
    Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    SectionTitle(title = "Подтвердить задания")
  }
}
