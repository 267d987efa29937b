/*
 * Shows the kid's "more" menu and turns each menu callback into navigation on the held
 * NavHostController. Each open callback pushes one fixed kid route. Logout instead launches a
 * coroutine in the supplied scope that calls logoutAndGoToLogin with the view model, controller
 * and role state.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidMoreScreen

internal class KidMoreEntry(
    private val kidVm: KidViewModel,
    private val nav: NavHostController,
    private val scope: CoroutineScope,
    private val roleState: MutableState<Role?>
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Routes are plain strings, so each must match a destination registered in the navigation
        // graph, or navigate throws at runtime.
        KidMoreScreen(
            vm = kidVm,
            onOpenStore = { nav.navigate("kid_store") },
            onOpenGoals = { nav.navigate("kid_goals") },
            onOpenWeek = { nav.navigate("kid_week") },
            onOpenChallenge = { nav.navigate("kid_challenge") },
            onOpenWishes = { nav.navigate("kid_wishes") },
            onOpenQuestion = { nav.navigate("kid_question") },
            onOpenVictories = { nav.navigate("kid_victories") },
            onOpenChat = { nav.navigate("kid_chat") },
            onLogout = {
                scope.launch {
                    // Running this inside scope.launch lets the click handler return at once, and
                    // the role state is handed along so logout can act on it.
                    logoutAndGoToLogin(kidVm, nav, roleState)
                }
            }
        )
    }
}
