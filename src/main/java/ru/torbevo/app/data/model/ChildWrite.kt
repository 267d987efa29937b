/*
 * Serializable child record for writing, where only first_name is required and the other fields
 * fall back to their defaults when omitted.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChildWrite(
    val first_name: String,
    val last_name: String = "",
    val birth_date: String? = null,
    val avatar_color: String = "#5B8DEF",
    val notes: String = "",
)
