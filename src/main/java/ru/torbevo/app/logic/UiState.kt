/*
 * Represents loading, data or an error; covariant T lets Nothing-typed Loading and Error fit any
 * UiState.
 */
package ru.torbevo.app.logic

sealed interface UiState<out T> {
    data object Loading : UiState<Nothing>
    data class Data<T>(val value: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
