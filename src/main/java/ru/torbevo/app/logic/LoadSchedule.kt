/*
 * Fetches the schedule from repo.api.kidSchedule and publishes Loading, then Data or Error, into
 * _schedule.
 */
package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadSchedule(silent: Boolean) {
    // Skipped on silent refresh, so the prior state stays until the result arrives.
    if (!silent) _schedule.value = UiState.Loading
    when (val r = apiCall { repo.api.kidSchedule() }) {
        is ApiResult.Ok  -> _schedule.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _schedule.value = UiState.Error(r.message)
    }
}
