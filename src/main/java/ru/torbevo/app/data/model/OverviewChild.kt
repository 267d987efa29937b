/*
 * Holds one child's summary entry as a serializable value, with balance, task counts, pending
 * completions, and device and zone details.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input and then take those defaults, while id
 * and name must be present.
 */
@Serializable
data class OverviewChild(
    val id: Int,
    val name: String,
    val color: String = "#5B8DEF",
    val balance: Int = 0,
    val streak: Int = 0,
    val screen: ScreenInfo = ScreenInfo(),
    val tasks_total: Int = 0,
    val tasks_approved: Int = 0,
    val pending: List<PendingCompletion> = emptyList(),
    val device: DeviceInfo? = null,
    val current_zone: CurrentZone? = null,
    val wishes_pending: Int = 0,
    val question_answered: Boolean = false,
)
