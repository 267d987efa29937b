package ru.torbevo.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.KidViewModel

// Выход из аккаунта ребёнка: сбрасывает роль и очищает весь стек перед переходом на login
internal suspend fun logoutAndGoToLogin(
    model: KidViewModel,
    nav: NavHostController,
    roleState: MutableState<Role?>
) {
    // If logout throws, the role and the back stack stay unchanged.
    model.logout()
    roleState.value = Role.NONE
    nav.navigate("login") {
        // Clearing the whole stack keeps Back from returning to kid screens.
        popUpTo(0) {
            inclusive = true
        }
    }
}
