/*
 * Holds one family notification as a kotlinx-serializable record; every field except id has a
 * default, so decoding accepts JSON missing those keys.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FamilyNotification(
    val id: Int,
    val kind: String = "info",
    val title: String = "",
    val body: String = "",
    val url: String? = null,
    val is_read: Boolean = false,
    val created_at: String? = null,
    val child_name: String? = null,
)
