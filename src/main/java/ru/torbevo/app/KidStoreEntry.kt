/*
 * Shows the kid store screen as a navigation destination, backed by the KidViewModel this entry
 * was constructed with; nothing from the back stack entry is read.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidStoreScreen

internal class KidStoreEntry(private val kidVm: KidViewModel) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        KidStoreScreen(vm = kidVm)
    }
}
