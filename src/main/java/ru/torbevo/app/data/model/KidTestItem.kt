/*
 * Serializable record of a child's test; days_left falls back to zero when absent.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class KidTestItem(
    val id: Int,
    val subject: String,
    val title: String,
    val test_date: String,
    val days_left: Int = 0,
)
