/*
 * Serializable mood value with an optional note that defaults to empty.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MoodUpdate(val mood: String, val note: String = "")
