/*
 * Shows the login screen and routes its outcomes. A successful login sets the shared role state to
 * PARENT and then opens the parent route. The other two callbacks push the register or kid login
 * routes.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.ui.screens.auth.LoginScreen

internal class LoginEntry(
    private val authVm: AuthViewModel,
    private val nav: NavHostController,
    private val roleState: MutableState<Role?>,
) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            vm = authVm,
            onLoginSuccess = {
                roleState.value = Role.PARENT
                nav.navigate("parent") {
                    // Removing login itself from the back stack means pressing back on the parent
                    // screen leaves the app instead of returning to the login form.
                    popUpTo("login") { inclusive = true }
                }
            },
            onGoRegister = { nav.navigate("register") },
            onGoKidLogin = { nav.navigate("kid_login") }
        )
    }
}
