/*
 * Serializable wrapper that encodes a single string as one "pin" field.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PinUpdate(val pin: String)
