/*
 * Serializable dashboard data; absent fields decode to the defaults given here.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidPollDashboard(
    val balance: Int = 0, val streak: Int = 0, val screen: ScreenInfo = ScreenInfo(),
    val tasks_today: List<KidPollTask> = emptyList(),
)
