/*
 * Keeps one chat conversation and, for a parent, the list of conversations, fetched through the
 * repository and exposed as StateFlows and Compose state. start picks the mode: a child polls
 * their single conversation, while a parent loads threads and selects one. Both modes then enter a
 * loop that polls every three seconds until stop cancels it. Each poll asks only for messages
 * after lastId, and mergeMessages folds the results into the sorted list and advances that cursor.
 * send posts text and merges the returned message the same way, so polling and sending share one
 * list and one cursor.
 */
package ru.torbevo.app.logic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.torbevo.app.data.api.TokenStore
import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.model.ChatMsg
import ru.torbevo.app.data.model.ChatSend
import ru.torbevo.app.data.model.ChatThread
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall

/**
 * VM чата. Режим родителя (asKid=false): список бесед → выбор ребёнка.
 * Режим ребёнка (asKid=true): одна беседа с родителем.
 * Новые сообщения опрашиваются каждые 3 секунды.
 */
class ChatViewModel(
    private val repo: TorbevoRepository,
    private val tokens: TokenStore,
    private val asKid: Boolean = false,
) : ViewModel() {

    private val _threads = MutableStateFlow<List<ChatThread>>(emptyList())
    val threads: StateFlow<List<ChatThread>> = _threads

    /**
     * Parent mode only; null means no conversation is open, and polls then do nothing.
     */
    var selectedChild by mutableStateOf<Int?>(null)
        private set
    private val _messages = MutableStateFlow<List<ChatMsg>>(emptyList())
    val messages: StateFlow<List<ChatMsg>> = _messages
    var childName by mutableStateOf<String?>("Родитель")
        private set
    var childColor by mutableStateOf<String?>("#5B8DEF")
        private set
    var sending by mutableStateOf(false)
        private set
    var sendError by mutableStateOf<String?>(null)
        private set

    /**
     * Highest message id merged so far; 0 means the list is empty and the next request fetches
     * from the start.
     */
    private var lastId = 0
    private var stamp: String? = null
    private var pollJob: Job? = null

    fun selectChild(childId: Int?) {
        // Reselecting the current child keeps the loaded messages and cursor.
        if (selectedChild == childId) return
        selectedChild = childId
        // The cursor and list are reset so the new child's history is fetched from id 0 rather
        // than after the previous child's last id.
        lastId = 0; stamp = null
        _messages.value = emptyList()
        val thread = _threads.value.firstOrNull { it.child_id == childId }
        // Name and colour come from the thread list when it contains the child, otherwise from
        // fallbacks; a later poll may replace them with the server's child data.
        childName = thread?.name ?: "Ребёнок"
        childColor = thread?.color ?: "#5B8DEF"
        if (childId != null) pollOnce(force = true)
    }

    fun start() {
        if (asKid) {
            // A child signed in after another on this phone starts from their own conversation.
            childName = "Родитель"
            lastId = 0; _messages.value = emptyList()
            pollOnce(force = true)
        } else {
            loadThreads(firstPick = true)
        }
        startPolling()
    }

    fun stop() {
        pollJob?.cancel(); pollJob = null
    }

    private fun startPolling() {
        // Calling start again while the loop runs does not launch a second loop.
        if (pollJob?.isActive == true) return
        pollJob = viewModelScope.launch {
            while (isActive) {
                // The delay comes first, so the loop's first poll runs three seconds after start;
                // the forced poll from start or from selection covers the initial fetch.
                delay(3000L)
                pollOnce()
            }
        }
    }

    private fun loadThreads(firstPick: Boolean = false) {
        viewModelScope.launch {
            // On error the thread list stays as it was and nothing is selected.
            when (val r = apiCall { repo.api.chatThreads() }) {
                is ApiResult.Ok -> {
                    _threads.value = r.data.threads
                    if (firstPick) {
                        // сначала беседа с непрочитанными, иначе первая
                        val thread = r.data.threads.firstOrNull { it.unread > 0 }
                            ?: r.data.threads.firstOrNull()
                        // Example: threads for children 4 (unread 0) and 7 (unread 2) select 7; an
                        // empty list selects nothing.
                        if (thread != null) selectChild(thread.child_id)
                    }
                }
                is ApiResult.Err -> {}
            }
        }
    }

    /** @param force true — в режиме родителя после загрузки сообщений обновить и список бесед */
    fun pollOnce(force: Boolean = false) {
        viewModelScope.launch {
            if (asKid) {
                when (val r = apiCall { repo.api.kidChat(lastId) }) {
                    is ApiResult.Ok -> {
                        if (r.data.messages.isNotEmpty() || lastId == 0) mergeMessages(r.data.messages)
                    }
                    is ApiResult.Err -> {}
                }
            } else {
                // Captured before the request so the reply can be compared with the selection when
                // it arrives.
                val childId = selectedChild ?: return@launch
                when (val r = apiCall { repo.api.chatMessages(childId, lastId) }) {
                    is ApiResult.Ok -> {
                        // A late reply for a child who is no longer selected is dropped.
                        if (childId != selectedChild) return@launch
                        r.data.child?.let { childName = it.name; childColor = it.color }
                        if (r.data.messages.isNotEmpty() || lastId == 0) mergeMessages(r.data.messages)
                        // Only forced polls, from start or selection, reload the thread list; the
                        // three-second loop does not.
                        if (force) loadThreads(false)
                    }
                    is ApiResult.Err -> {}
                }
            }
        }
    }

    private fun mergeMessages(incoming: List<ChatMsg>) {
        if (incoming.isEmpty()) return
        // добавляем новые сообщения; уже известные id не дублируются
        val current = _messages.value.associateBy { it.id }
        // distinctBy keeps the first occurrence, and stored messages come first, so a known id
        // keeps its stored copy. Example: stored ids 1 and 2 plus incoming ids 2 and 3 give 1, 2,
        // 3 and set lastId to 3.
        val merged = (current.values + incoming.filter { it.id !in current || it.read })
            .distinctBy { it.id }.sortedBy { it.id }
        _messages.value = merged
        lastId = merged.lastOrNull()?.id ?: lastId
    }

    fun markSentRead() { stamp = null }

    fun send(text: String) {
        val t = text.trim()
        // Empty text and a send made while another is in flight are ignored.
        if (t.isEmpty() || sending) return
        sending = true; sendError = null
        viewModelScope.launch {
            val r = if (asKid) apiCall { repo.api.kidChatSend(ChatSend(t)) }
            else {
                val cid = selectedChild
                // Without a selected child the request is never made, and this message appears in
                // sendError.
                if (cid == null) ApiResult.Err("Выберите ребёнка")
                else apiCall { repo.api.chatSend(cid, ChatSend(t)) }
            }
            when (r) {
                // A poll may already hold the sent message: merging keeps it once and moves the
                // poll cursor past it.
                is ApiResult.Ok -> r.data.message?.let { mergeMessages(listOf(it)) }
                is ApiResult.Err -> sendError = r.message
            }
            // Reset after both success and failure, which allows the next send.
            sending = false
        }
    }

    class Factory(private val repo: TorbevoRepository, private val tokens: TokenStore, private val asKid: Boolean = false) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(repo, tokens, asKid) as T
    }
}
