/*
 * Serializable command record tied to a child id; when omitted, kind becomes "ring", payload
 * empty, status "queued", and created_at null.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteCommand(
    val id: Int,
    val child: Int,
    val kind: String = "ring",
    val payload: String = "",
    val status: String = "queued",
    val created_at: String? = null,
)
