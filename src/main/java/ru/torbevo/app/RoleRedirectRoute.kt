/*
 * Sends the user from the start destination to their role's screen, read from the shared
 * roleState. The route draws nothing and only launches navigation as an effect, removing start
 * from the back stack.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.torbevo.app.data.api.Role

// Экран-редирект: переносит на parent, kid_home или login в зависимости от роли
class RoleRedirectRoute(
    private val nav: NavHostController,
    private val roleState: MutableState<Role?>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val role = roleState.value
        // Keyed on role, so a role change while composed reruns the redirect.
        LaunchedEffect(role) {
            // null, NONE or any other value falls through to login.
            val route = when (role) {
                Role.PARENT -> "parent"
                Role.KID -> "kid_home"
                else -> "login"
            }
            nav.navigate(route) { popUpTo("start") { inclusive = true } }
        }
    }
}
