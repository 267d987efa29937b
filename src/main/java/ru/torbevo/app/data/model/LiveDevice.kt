/*
 * Serializable snapshot of one child's device state; fields missing on decode fall back to
 * offline, null battery, false flags.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LiveDevice(
    val child_id: Int,
    val online: Boolean = false,
    val battery: Int? = null,
    val charging: Boolean = false,
    val protection: Boolean = false,
)
