/*
 * Shows the kid question screen as a navigation destination, giving it the KidViewModel passed in
 * at construction so the screen works on that model.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidQuestionScreen

internal class KidQuestionEntry(private val kidVm: KidViewModel) {
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        KidQuestionScreen(vm = kidVm)
    }
}
