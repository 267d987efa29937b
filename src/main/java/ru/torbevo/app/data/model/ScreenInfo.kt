/*
 * Serializable set of five integer counters, each decoding as zero when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenInfo(
    val available: Int = 0,
    val used: Int = 0,
    val left: Int = 0,
    val base: Int = 0,
    val cap: Int = 0,
)
