/*
 * Turns the kid home screen into a navigation destination. Calling the route renders KidHomeScreen
 * backed by kidVm, and each of its seven callbacks becomes a navigate call on nav to a fixed kid_*
 * route; scope and entry go unread.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidHomeScreen

class KidHomeRoute(
    private val kidVm: KidViewModel,
    private val nav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // These navigate calls have no popUpTo, so each target is pushed on top of home and Back
        // returns here.
        KidHomeScreen(
            vm = kidVm,
            onOpenTasks = { nav.navigate("kid_tasks") },
            onOpenStore = { nav.navigate("kid_store") },
            onOpenGoals = { nav.navigate("kid_goals") },
            onOpenQuestion = { nav.navigate("kid_question") },
            onOpenWishes = { nav.navigate("kid_wishes") },
            onOpenVictories = { nav.navigate("kid_victories") },
            onOpenChat = { nav.navigate("kid_chat") }
        )
    }
}
