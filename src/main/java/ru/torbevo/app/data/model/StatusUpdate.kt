/*
 * Serializable single-field body carrying a required status string with no default.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StatusUpdate(
    val status: String,
)
