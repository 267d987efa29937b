/*
 * Fetches question data through apiCall and publishes Loading, then Data or Error, into _question.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadQuestion(silent: Boolean) {
    if (!silent) _question.value = UiState.Loading
    // When silent, a failed call leaves whatever state _question already held.
    when (val r = apiCall { loadQuestionCall(this) }) {
        is ApiResult.Ok  -> _question.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _question.value = UiState.Error(r.message)
    }
}
