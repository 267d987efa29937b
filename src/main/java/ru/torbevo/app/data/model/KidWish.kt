/*
 * Serializable record of one wish; absent note, status and reward fields decode to their defaults,
 * with status becoming "sent".
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidWish(
    val id: Int,
    val title: String,
    val note: String = "",
    val status: String = "sent",
    val reward_title: String? = null,
    val reward_cost: Int? = null,
    val created_at: String? = null,
    val decided_at: String? = null,
)
