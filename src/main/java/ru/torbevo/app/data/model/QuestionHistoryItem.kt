package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable entry holding a date, question and answer, with the date kept as plain text.
 */
@Serializable
data class QuestionHistoryItem(val date: String, val question: String, val answer: String)
