/*
 * Serializable zone record; `kind` becomes "other" when the decoded input omits it.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidCurrentZone(
    val id: Int,
    val name: String,
    val kind: String = "other"
)
