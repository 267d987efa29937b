package ru.torbevo.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.torbevo.app.data.model.ChatMsg

// Item content for the chat message list: one bubble per message.
fun ChatItemContent(
    items: List<Any?>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index] as ChatMsg

    Bubble(m = item)
}
