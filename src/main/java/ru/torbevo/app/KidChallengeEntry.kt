/*
 * Shows the kid challenge screen as a navigation destination, giving it the KidViewModel passed in
 * at construction so the screen reads and updates that model's state.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidChallengeScreen

internal class KidChallengeEntry(private val kidVm: KidViewModel) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        KidChallengeScreen(vm = kidVm)
    }
}
