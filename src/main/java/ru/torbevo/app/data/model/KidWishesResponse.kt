/*
 * Wish list plus pending and converted counts; absent fields decode as empty or zero.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidWishesResponse(
    val wishes: List<KidWish> = emptyList(),
    val pending: Int = 0,
    val converted: Int = 0,
)
