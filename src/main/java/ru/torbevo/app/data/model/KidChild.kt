/*
 * Serializable child; id and name required, color defaults when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidChild(
    val id: Int,
    val name: String,
    val color: String = "#EE9F2E",
)
