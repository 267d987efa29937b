/*
 * Serializable title-and-note pair; the note may be left out when constructing or decoding.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WishWrite(
    val title: String,
    val note: String = "",
)
