/*
 * Shows the chat screen as a navigation destination, using the view model and controller given at
 * construction; the animation scope and back-stack entry passed to invoke go unused.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.logic.ChatViewModel
import ru.torbevo.app.ui.screens.chat.ChatScreen

internal class KidChatContent(
    private val kidChatVm: ChatViewModel,
    private val nav: NavHostController,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Keyed on nav so recomposition reuses one back callback, which pops the top entry.
        val onBackPressed = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        // This route always opens the chat from the child's side.
        ChatScreen(vm = kidChatVm, isChild = true, onBack = onBackPressed)
    }
}
