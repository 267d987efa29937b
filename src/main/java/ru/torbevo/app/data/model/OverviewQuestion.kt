/*
 * Serializable question text with its answers; both default to empty when absent from the input.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OverviewQuestion(
    val text: String = "",
    val answers: List<OverviewQuestionAnswer> = emptyList(),
)
