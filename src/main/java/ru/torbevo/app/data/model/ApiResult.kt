package ru.torbevo.app.data.model

/**
 * Result of an API call made through apiCall: the decoded body, or a message for the user.
 */
sealed interface ApiResult<out T> {
    data class Ok<T>(val data: T) : ApiResult<T>
    data class Err(val message: String) : ApiResult<Nothing>
}
