/*
 * Hosts the kid login form as a navigation destination and routes its two outcomes: a successful
 * login records the kid role in shared state and moves to kid_home, while back simply pops.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.ui.screens.auth.KidLoginScreen

internal class KidLoginContent(
    private val authVm: AuthViewModel,
    private val nav: NavHostController,
    private val roleState: MutableState<Role?>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onKidLogin = remember(nav) {
            {
                // The role is set before navigating, so anything reading roleState sees KID by the
                // time kid_home appears.
                roleState.value = Role.KID
                nav.navigate("kid_home") {
                    // Dropping login inclusively, with kid_login above it, keeps back from kid_home off
                    // both forms.
                    popUpTo("login") { inclusive = true }
                }
                Unit
            }
        }
        // Pops kid_login alone, returning to the login form beneath it.
        val onBackToLogin = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        KidLoginScreen(vm = authVm, onKidLogin = onKidLogin, onBackToLogin = onBackToLogin)
    }
}
