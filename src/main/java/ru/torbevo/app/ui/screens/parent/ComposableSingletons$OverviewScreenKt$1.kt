/*
 * Draws the content of an extended floating action button: an add icon, a small gap and the bold
 * label "Ребёнок" (child), laid out left to right in the button's row.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$OverviewScreenKt$1` : Function3<RowScope, Composer, Int, Unit> {
  override fun invoke(
    `$this$ExtendedFloatingActionButton`: RowScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // The icon has no content description because the text label next to it already names the
    // action.
    Icon(Icons.Default.Add, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text(text = "Ребёнок", fontWeight = FontWeight.Bold)
  }
}
