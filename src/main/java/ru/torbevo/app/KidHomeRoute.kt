package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import kotlin.jvm.functions.Function4

import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidHomeScreen

/**
 * Receives only the view model and controller; each button maps to one fixed kid route.
 */
class KidHomeRoute(
    private val kidVm: KidViewModel,
    private val nav: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    @Composable
    override fun invoke(
        p1: AnimatedContentScope,
        p2: NavBackStackEntry,
        composer: Composer,
        p4: Int
    ) {
        // Each callback pushes a new entry without popUpTo, so Back from any of these screens
        // returns here.
        KidHomeScreen(
            kidVm = kidVm,
            onTasks = { nav.navigate("kid_tasks") },
            onStore = { nav.navigate("kid_store") },
            onGoals = { nav.navigate("kid_goals") },
            onQuestion = { nav.navigate("kid_question") },
            onWishes = { nav.navigate("kid_wishes") },
            onVictories = { nav.navigate("kid_victories") },
            onChat = { nav.navigate("kid_chat") }
        )
    }
}
