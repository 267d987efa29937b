package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry

import kotlin.jvm.functions.Function4

import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidZonesScreen

// Экран зон с роутом на уровне графа
class KidZonesRoute(private val kidVm: KidViewModel) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    override fun invoke(p1: AnimatedContentScope, p2: NavBackStackEntry, composer: Composer, p4: Int) {
        // All four parameters are ignored; the screen gets its state from kidVm alone, not from
        // back-stack arguments.
        KidZonesScreen(kidVm)
    }
}
