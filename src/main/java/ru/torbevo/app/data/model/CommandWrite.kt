/*
 * Serializable command naming a child by an Int, with a kind and an optional payload that defaults
 * to empty.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CommandWrite(
    val child: Int,
    val kind: String,
    val payload: String = "",
)
