/*
 * Serializable answer record for one child; decoding requires child_id, and the other fields take
 * defaults when missing.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OverviewQuestionAnswer(
    val child_id: Int,
    val child: String = "",
    val answered: Boolean = false,
    val answer: String = "",
)
