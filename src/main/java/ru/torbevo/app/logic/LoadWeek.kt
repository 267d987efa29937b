package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadWeek(silent: Boolean) {
    if (!silent) _week.value = UiState.Loading
    // When silent, a failed call keeps the last week data instead of showing an error.
    when (val r = apiCall { repo.api.kidWeek() }) {
        is ApiResult.Ok  -> _week.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _week.value = UiState.Error(r.message)
    }
}
