/*
 * Hosts the registration form as a navigation destination: a successful registration marks the
 * session as parent in shared role state and moves to the parent route, and back pops one entry.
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
import ru.torbevo.app.ui.screens.auth.RegisterScreen

internal class RegisterContent(
    private val authVm: AuthViewModel,
    private val nav: NavHostController,
    private val roleState: MutableState<Role?>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onRegistered = remember(nav) {
            {
                // Set before navigate so the parent route is reached with roleState already
                // PARENT; this form always yields the parent role.
                roleState.value = Role.PARENT
                nav.navigate("parent") {
                    // Removing login inclusively, and register above it, means back from parent does
                    // not return to either form.
                    popUpTo("login") { inclusive = true }
                }
                Unit
            }
        }
        // Pops register alone, leaving login on top.
        val onBackToLogin = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        RegisterScreen(vm = authVm, onRegistered = onRegistered, onBackToLogin = onBackToLogin)
    }
}
