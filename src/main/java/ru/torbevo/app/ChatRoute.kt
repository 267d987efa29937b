/*
 * Hosts the chat screen as a navigation destination, backed by the chat view model passed in. Back
 * pops one entry off the back stack.
 */
package ru.torbevo.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.torbevo.app.logic.ChatViewModel
import ru.torbevo.app.ui.screens.chat.ChatScreen

class ChatRoute(
    private val parentChatVm: ChatViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Passing isChild = false opens the chat in the parent's mode, not the child's.
        ChatScreen(parentChatVm, isChild = false, onBack = { nav.popBackStack() })
    }
}
