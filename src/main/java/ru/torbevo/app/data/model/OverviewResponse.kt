/*
 * Holds the family overview payload decoded with kotlinx.serialization; every property has a
 * default, so keys absent from the JSON fall back to empty lists, zero counts or null.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are snake_case because, without SerialName, they must match the JSON keys
 * exactly.
 */
@Serializable
data class OverviewResponse(
    val children: List<OverviewChild> = emptyList(),
    val pending_total: Int = 0,
    val unread_notifications: Int = 0,
    val notifications: List<FamilyNotification> = emptyList(),
    val queued_commands: Int = 0,
    val family_code: String? = null,
    val server_time: String? = null,
    val wishes_pending: Int = 0,
    val question: OverviewQuestion? = null,
    val sos: SosInfo? = null,
    /** Итоги семьи: баллы всех детей и оставшиеся минуты экрана. */
    val available_all: Int = 0,
    val screen_left_min: Int = 0,
)
