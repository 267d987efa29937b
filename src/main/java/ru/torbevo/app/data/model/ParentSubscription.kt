/*
 * Holds subscription plan, status and limits as serializable data; fields absent when decoding
 * take a free, monthly trial.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys.
 */
@Serializable
data class ParentSubscription(
    val plan: String = "free",
    val status: String = "trial",
    val period: String = "monthly",
    val limits: PlanLimits = PlanLimits(),
    val current_until: String? = null,
    val days_left: Int? = null,
    val auto_renew: Boolean = true
)
