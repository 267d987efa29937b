package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Действие ребёнка. Все поля необязательны и по умолчанию равны null.
 */
@Serializable
data class KidAction(
    val task: Int? = null,
    val reward: Int? = null,
    val goal: Int? = null,
    val challenge: Int? = null,
    val amount: Int? = null,
    val id: Int? = null
)
