/*
 * Serializable question text and answer, both empty strings when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidQuestionState(
    val text: String = "",
    val my_answer: String = ""
)
