/*
 * Serializable week payload of days, screen info and an integer balance.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when JSON omits any field.
 */
@Serializable
data class KidWeekResponse(
    val days: List<KidWeekDay> = emptyList(),
    val screen: ScreenInfo = ScreenInfo(),
    val balance: Int = 0,
)
