/*
 * Serializable holder of text, a nullable ts and a me flag, all with defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatLast(
    val text: String = "",
    val ts: String? = null,
    val me: Boolean = false
)
