package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Вход ученика по коду семьи и PIN.
 */
@Serializable
data class KidLoginRequest(
    val family_code: String,
    val pin: String,
)
