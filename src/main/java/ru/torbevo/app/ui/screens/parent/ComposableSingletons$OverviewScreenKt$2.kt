/*
 * Adds a lazy list item holding nothing but a Gap of size 72, which leaves empty space at that
 * point in the list.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import ru.torbevo.app.ui.components.Gap

internal object `ComposableSingletons$OverviewScreenKt$2` :
    Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$item`: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    Gap(size = 72)
  }
}
