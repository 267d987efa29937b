/*
 * Serializable payload pairing an integer challenge with an integer rep count.
 */
package ru.torbevo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChallengeRepsRequest(val challenge: Int, val reps: Int)
