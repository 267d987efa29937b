package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidTasksScreen

// Экран заданий с роутом на уровне графа
class KidTasksRoute(private val kidVm: KidViewModel) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both parameters are ignored; the screen gets its state from kidVm alone, not from
        // back-stack arguments.
        KidTasksScreen(kidVm)
    }
}
