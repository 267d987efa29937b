package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

internal suspend fun KidViewModel.loadWeek(silent: Boolean) {
    if (!silent) _week.value = UiState.Loading
    // Uses the device's default time zone. with(MONDAY) and with(SUNDAY) stay inside the ISO
    // week, so on a Wednesday monday is two days back and sunday four days ahead; on a Sunday
    // the range is the six days before plus today.
    val today = java.time.LocalDate.now()
    val monday = today.with(java.time.DayOfWeek.MONDAY)
    val sunday = today.with(java.time.DayOfWeek.SUNDAY)
    // When silent, a failed call keeps the last week data instead of showing an error.
    // LocalDate.toString gives ISO yyyy-MM-dd, which is what is sent as the range bounds.
    when (val r = apiCall { repo.api.kidWeek(monday.toString(), sunday.toString()) }) {
        is ApiResult.Ok  -> _week.value = UiState.Data(r.data)
        is ApiResult.Err -> if (!silent) _week.value = UiState.Error(r.message)
    }
}
