/*
 * Serializable question payload; an absent answer or history decodes as empty.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidQuestionResponse(
    val question: String,
    val my_answer: String = "",
    val history: List<QuestionHistoryItem> = emptyList()
)
