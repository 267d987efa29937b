/*
 * Hosts the add-child screen as a navigation destination, handing it the shared parent view model.
 * Back and done both pop the back stack, so finishing returns to the previous screen.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.screens.parent.AddChildScreen

/**
 * Keeps the view model and controller so the route can be invoked later as a destination's
 * composable content.
 */
class AddChildRoute(
    private val parentVm: ParentViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AddChildScreen(parentVm, onBack = { nav.popBackStack() }, onDone = { nav.popBackStack() })
    }
}
