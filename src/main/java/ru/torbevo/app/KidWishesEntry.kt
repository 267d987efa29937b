/*
 * Shows the kid wishes screen as a navigation destination, backed by the KidViewModel this entry
 * was constructed with; nothing from the back stack entry is read.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidWishesScreen

internal class KidWishesEntry(private val kidVm: KidViewModel) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        KidWishesScreen(vm = kidVm)
    }
}
