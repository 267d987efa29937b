/*
 * Serializable chat message in which every field except id has a default, used when decoding input
 * that lacks it.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatMsg(
    val id: Int,
    val me: Boolean = false,
    val text: String = "",
    val ts: String? = null,
    val read: Boolean = false,
)
