package ru.torbevo.app.ui.screens.chat

import androidx.compose.runtime.DisposableEffectResult
import ru.torbevo.app.logic.ChatViewModel

class ChatDisposeEffect(
    private val vm: ChatViewModel
) : DisposableEffectResult {

    /**
     * Compose calls this when the effect leaves composition or restarts, stopping the view model.
     */
    override fun dispose() {
        vm.stop()
    }
}
