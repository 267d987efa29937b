/*
 * Decodes one chat thread payload; every field has a default, so omitted JSON keys give null, zero
 * or empty.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatThreadResponse(
    val child: KidChild? = null,
    val unread: Int = 0,
    val unread_map: Map<String, Int> = emptyMap(),
    val messages: List<ChatMsg> = emptyList(),
)
