/*
 * Wraps the list of chat threads; a missing threads key decodes to an empty list.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatThreadsResponse(val threads: List<ChatThread> = emptyList())
