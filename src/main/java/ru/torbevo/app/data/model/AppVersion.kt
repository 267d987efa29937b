/*
 * Serializable release description; each field has a default, so absent keys decode as empty
 * strings, zero or false.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppVersion(
    val version: String = "",
    val version_code: Int = 0,
    val url: String = "",
    val notes: String = "",
    val required: Boolean = false
)
