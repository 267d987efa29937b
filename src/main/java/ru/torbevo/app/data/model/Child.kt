/*
 * Serializable record of one child; decoding requires id and first_name, and absent fields take
 * these defaults.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Serialized keys are exactly these snake_case property names.
 */
@Serializable
data class Child(
    val id: Int,
    val first_name: String,
    val last_name: String = "",
    val display_name: String = "",
    val birth_date: String? = null,
    val age: Int? = null,
    val avatar_color: String = "#5B8DEF",
    val notes: String = "",
)
