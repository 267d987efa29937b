package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.ui.components.Gap

internal object KidExtraScreensLambda18 {
        /**
         * Like lambda19, but renders Gap(80) with no other content.
         */
        val lambda8: @Composable LazyItemScope.() -> Unit = {
            Gap(80)
        }
}
