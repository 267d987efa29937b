/*
 * Serializable wrapper around one required text field, which has no default value.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatSend(
    val text: String,
)
