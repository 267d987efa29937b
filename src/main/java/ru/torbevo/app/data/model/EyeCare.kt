/*
 * Serializable settings with an enabled flag, every_minutes and seconds; absent fields take their
 * declared defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EyeCare(
    val enabled: Boolean = false,
    val every_minutes: Int = 30,
    val seconds: Int = 20
)
