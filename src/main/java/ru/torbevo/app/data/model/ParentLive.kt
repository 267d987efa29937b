/*
 * Holds a serializable snapshot of pending and unread counters, per-key chat unread counts, a
 * device list, and optional server time and SOS details.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent keys with zero, an empty string, empty
 * collections or null instead of failing.
 */
@Serializable
data class ParentLive(
    val stamp: String = "",
    val pending_total: Int = 0,
    val unread_notifications: Int = 0,
    val rewards_pending: Int = 0,
    val wishes_pending: Int = 0,
    val queued_commands: Int = 0,
    val chat_unread: Map<String, Int> = emptyMap(),
    val devices: List<LiveDevice> = emptyList(),
    val server_time: String? = null,
    val sos: SosInfo? = null,
)
