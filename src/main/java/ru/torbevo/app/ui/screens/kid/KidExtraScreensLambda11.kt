package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

internal object KidExtraScreensLambda11 {
        /**
         * This item renders only Gap(40) and has no content of its own.
         */
        val lambda19: @Composable LazyItemScope.() -> Unit = {
            Gap(40)
        }
}
