package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/** One child's conversation in the parent's chat list. */
@Serializable
data class ChatThread(
    val child_id: Int,
    val name: String = "",
    val color: String = "#5B8DEF",
    val unread: Int = 0,
    val last: ChatLast? = null,
)
