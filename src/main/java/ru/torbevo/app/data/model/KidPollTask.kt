/*
 * Serializable task entry where only task is required; category, points and status fall back to
 * defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidPollTask(val task: String, val category: String = "other", val points: Int = 0, val status: String? = null)
