/*
 * Hosts the notifications screen as a navigation destination, sharing the parent view model with
 * the other parent routes. Back pops one entry off the back stack.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.screens.notifications.NotificationsScreen

class NotificationsRoute(
    private val parentVm: ParentViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Only the view model and the back callback are passed to the screen.
        NotificationsScreen(parentVm, onBack = { nav.popBackStack() })
    }
}
