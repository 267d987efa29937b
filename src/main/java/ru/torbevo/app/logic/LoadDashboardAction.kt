package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

/** kidDashboard + poll detection of newly added open tasks. */
internal suspend fun loadDashboardAction(model: KidViewModel, silent: Boolean) {
    if (!silent) model._dashboard.value = UiState.Loading
    when (val res = apiCall { loadDashboardCall(model) }) {
        is ApiResult.Ok -> {
            val d = res.data
            val openTitles = d.tasks.map { it.title }.toSet()
            // Poll detection: a task present now but absent from the previous
            // poll's set is new, so announce it. Only after the first load.
            if (model.booted) {
                // Tasks are matched by title, so a renamed task counts as new, and tasks sharing a
                // title collapse into one.
                val fresh = openTitles - model.prevOpenTitles
                if (fresh.isNotEmpty()) {
                    // Only one new task is announced per poll. With several, the earliest in tasks
                    // order wins.
                    val title = fresh.first()
                    model.feedback = "Новое задание: $title!"
                }
            }
            model.prevOpenTitles = openTitles
            model.booted = true
            model.lastSync = System.currentTimeMillis()
            model._dashboard.value = UiState.Data(d)
        }
        is ApiResult.Err -> if (!silent) {
            model._dashboard.value = UiState.Error(res.message)
        }
    }
}
