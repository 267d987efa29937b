/*
 * Loads victories from repo.api.kidVictories into _victories; a silent call changes it only on
 * success.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadVictories(silent: Boolean) {
    if (!silent) _victories.value = UiState.Loading
    // The Err message becomes the UiState.Error payload unless silent.
    when (val r = apiCall { repo.api.kidVictories() }) {
        is ApiResult.Ok  -> _victories.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _victories.value = UiState.Error(r.message)
    }
}
