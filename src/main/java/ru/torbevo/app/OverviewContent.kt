/*
 * Wires the parent overview screen to navigation: each callback either pushes a route or, for
 * logout, runs asynchronous work first. Logout runs in the supplied coroutine scope, waits for the
 * view model's logout, sets the role to NONE and only then moves to login.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.screens.parent.OverviewScreen

internal class OverviewContent(
    private val parentVm: ParentViewModel,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val roleState: MutableState<Role?>,
) {
    @Composable
    fun invoke(
        contentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The route is built from the kid id, so choosing id 7 opens child/7.
        val onChildSelected = remember(nav) {
            { kidId: Int -> nav.navigate("child/$kidId"); Unit }
        }
        val onNotificationsClick = remember(nav) {
            { nav.navigate("notifications"); Unit }
        }
        val onChatClick = remember(nav) {
            { nav.navigate("parent_chat"); Unit }
        }
        val onAddChild = remember(nav) {
            { nav.navigate("add_child"); Unit }
        }
        // Keyed on scope, view model and controller; roleState is reached through the field rather
        // than a key, so the remembered lambda still writes to the same state.
        val onLogout = remember(scope, parentVm, nav) {
            {
                scope.launch { parentVm.logout(); roleState.value = Role.NONE
                    nav.navigate("login") {
                        // Pops the whole back stack before login is pushed, so back from login
                        // does not return to the parent screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
                Unit
            }
        }
        OverviewScreen(
            vm = parentVm,
            onOpenChild = onChildSelected,
            onOpenNotifications = onNotificationsClick,
            onOpenChat = onChatClick,
            onAddChild = onAddChild,
            onLogout = onLogout
        )
    }
}
