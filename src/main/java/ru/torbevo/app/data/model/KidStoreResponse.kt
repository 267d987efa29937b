/*
 * Missing keys decode to a zero balance and empty reward and history lists.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidStoreResponse(
    val balance: Int = 0,
    val rewards: List<KidReward> = emptyList(),
    val history: List<Redemption> = emptyList(),
)
