package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/** The child's answer to the question of the day. */
@Serializable
data class AnswerWrite(val answer: String)
