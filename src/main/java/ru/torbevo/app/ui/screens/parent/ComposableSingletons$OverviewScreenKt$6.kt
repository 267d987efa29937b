/*
 * Shows an empty-state lazy list item with the title "Пока ни одного ребёнка" (no children yet).
 * Its subtitle tells the parent to add a child with the bottom button and set a name, age and PIN.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.components.EmptyState

internal object `ComposableSingletons$OverviewScreenKt$6` :
    Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // The icon is passed to EmptyState as a text string rather than an image resource.
    EmptyState(icon = "\uD83D\uDC4B", title = "Пока ни одного ребёнка", subtitle =
        "Добавьте ребёнка кнопкой внизу — задайте имя, возраст и PIN для его телефона")
  }
}
