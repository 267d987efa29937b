/*
 * Loads the goals through apiCall into the goals state, showing loading and error states only for
 * non-silent loads.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

/** kidGoals. */
internal suspend fun loadGoalsAction(model: KidViewModel, silent: Boolean) {
    if (!silent) model._goals.value = UiState.Loading
    when (val res = apiCall { loadGoalsCall(model) }) {
        is ApiResult.Ok -> model._goals.value = UiState.Data(res.data)
        is ApiResult.Err -> if (!silent) {
            // A failed silent refresh keeps whatever goals state was already shown.
            model._goals.value = UiState.Error(res.message)
        }
    }
}
