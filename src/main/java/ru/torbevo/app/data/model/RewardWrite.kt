package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/** Тело запроса для записи награды. */
@Serializable
data class RewardWrite(
    val title: String,
    val description: String = "",
    val icon: String = "🎁",
    val kind: String = "experience",
    val cost: Int,
)
