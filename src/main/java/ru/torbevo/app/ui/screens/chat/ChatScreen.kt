package ru.torbevo.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.torbevo.app.data.model.ChatMsg
import ru.torbevo.app.data.model.ChatThread
import ru.torbevo.app.logic.ChatViewModel
import ru.torbevo.app.ui.components.ChildAvatar
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.StatusChip
import ru.torbevo.app.ui.theme.danger
import ru.torbevo.app.ui.theme.dangerSoft
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft
import ru.torbevo.app.ui.theme.ink
import ru.torbevo.app.ui.theme.muted

/**
 * Chat of a parent with a child. The parent (isChild = false) picks one of the children's threads
 * at the top; the child (isChild = true) has the one conversation with the parent.
 */
@Composable
fun ChatScreen(vm: ChatViewModel, isChild: Boolean, onBack: () -> Unit) {
    val threads by vm.threads.collectAsState()
    val messages by vm.messages.collectAsState()
    var text by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Polls while the screen is shown; leaving it stops the polling.
    DisposableEffect(vm) {
        vm.start()
        ChatDisposeEffect(vm)
    }
    // The newest message is the last one: keep it in view.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
            ChildAvatar(vm.childColor ?: "#5B8DEF", vm.childName ?: "", 36)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(vm.childName ?: "", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(if (isChild) "Чат с родителем" else "Чат с ребёнком", color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
        if (!isChild && threads.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(threads.size) { i ->
                    val t = threads[i]
                    ThreadChip(t, t.child_id == vm.selectedChild) { vm.selectChild(t.child_id) }
                }
            }
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (messages.isEmpty()) {
                item {
                    if (!isChild && threads.isEmpty()) EmptyState("👶", "Пока не с кем переписываться", "Добавьте ребёнка — и пишите ему здесь")
                    else EmptyState("💬", "Сообщений пока нет", "Напиши первым!")
                }
            }
            items(
                count = messages.size,
                key = ChatItemsKey({ (it as ChatMsg).id }, messages),
                contentType = ChatItemsContentType(ChatItemsNullContentType, messages),
                itemContent = ChatItemContent(messages),
            )
        }
        vm.sendError?.let {
            Text(it, Modifier.padding(horizontal = 16.dp), color = danger, style = MaterialTheme.typography.bodyMedium)
        }
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Сообщение…") },
                shape = RoundedCornerShape(20.dp),
                maxLines = 4,
            )
            Spacer(Modifier.width(8.dp))
            IconButton(
                onClick = { vm.send(text); text = "" },
                enabled = text.isNotBlank() && !vm.sending,
            ) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить", tint = evergreen) }
        }
    }
}

@Composable
private fun ThreadChip(thread: ChatThread, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .background(if (selected) evergreenSoft else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChildAvatar(thread.color, thread.name, 26)
        Spacer(Modifier.width(8.dp))
        Text(thread.name, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
        if (thread.unread > 0) {
            Spacer(Modifier.width(6.dp))
            StatusChip("${thread.unread}", dangerSoft, danger)
        }
    }
}

/** One message: mine on the right in green, the other side's on the left. */
@Composable
private fun Bubble(m: ChatMsg) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (m.me) Arrangement.End else Arrangement.Start) {
        Column(
            Modifier
                .widthIn(max = 280.dp)
                .background(if (m.me) evergreen else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(18.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            Text(m.text, color = if (m.me) Color.White else ink, style = MaterialTheme.typography.bodyLarge)
            // Two ticks once the other side has read my message.
            Text(
                timeLabel(m.ts) + if (m.me && m.read) " ✓✓" else "",
                Modifier.align(Alignment.End),
                color = if (m.me) Color.White.copy(alpha = 0.7f) else muted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** An ISO-8601 time stamp as the local "HH:mm"; empty when there is none or it does not parse. */
private fun timeLabel(ts: String?): String =
    ts?.let {
        runCatching {
            OffsetDateTime.parse(it).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))
        }.getOrNull()
    } ?: ""

// Item content for the chat message list: one bubble per message.
fun ChatItemContent(
    items: List<ChatMsg>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    Bubble(m = items[index])
}

class ChatItemsKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {

    /**
     * Index must lie within items; the caller's key function decides key uniqueness.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

class ChatItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    /**
     * Index must lie within items; a null content type is passed through.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

// Content type for the message list: every item gets the default (null) content type.
object ChatItemsNullContentType : Function1<Any?, Nothing?> {

    /**
     * The item is ignored, so every item, including null, gets a null content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}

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
