/*
 * Loads store data from repo.api.kidStore into _store, setting Loading and Error only for
 * non-silent calls.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadStore(silent: Boolean) {
    if (!silent) _store.value = UiState.Loading
    // A successful result always replaces _store, even on silent calls.
    when (val r = apiCall { repo.api.kidStore() }) {
        is ApiResult.Ok  -> _store.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _store.value = UiState.Error(r.message)
    }
}
