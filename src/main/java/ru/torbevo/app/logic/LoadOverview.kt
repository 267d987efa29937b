package ru.torbevo.app.logic

import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.repo.apiCall

/** silent=true — без состояния загрузки и без показа ошибки. */
suspend fun loadOverview(model: ParentViewModel, silent: Boolean = false) {
    // Silent polls leave the current screen state rather than showing Loading.
    if (!silent) model._overview.value = UiState.Loading
    when (val res = apiCall { loadOverviewRequest(model) }) {
        is ApiResult.Ok -> {
            // Если задач на проверке стало больше — сообщаем родителю.
            model.prevPendingTotal?.let { prev ->
                if (res.data.pending_total > prev) {
                    model.setActionMessage("Новое задание ждёт подтверждения ⏳")
                }
            }
            // Saved after the comparison, so the next poll compares against it. The first load
            // only sets this baseline and shows no message.
            model.prevPendingTotal = res.data.pending_total
            model.lastSync = System.currentTimeMillis()
            // SOS-алёрт не затирается null; новый SOS заменяет прежний.
            if (model.sosAlert == null || res.data.sos != null) model.sosAlert = res.data.sos
            model._overview.value = UiState.Data(res.data)
        }
        is ApiResult.Err ->
            if (!silent) model._overview.value = UiState.Error(res.message)
    }
}
