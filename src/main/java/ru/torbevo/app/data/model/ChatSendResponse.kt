package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/** The stored message; null when the server sends none back. */
@Serializable
data class ChatSendResponse(val message: ChatMsg? = null)
