/*
 * Puts the kid victories screen on a navigation destination, passing only the kid view model;
 * invoke ignores both of its arguments.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidVictoriesScreen

internal class KidVictoriesContent(
    private val kidVm: KidViewModel
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        KidVictoriesScreen(vm = kidVm)
    }
}
