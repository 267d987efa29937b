/*
 * Keeps the state of a child's session screens and sends the child's actions to the server. Each
 * screen has an internal MutableStateFlow of UiState, written by the loaders here and in the same
 * package, and a public read-only StateFlow view. A loader sets Loading unless called with silent,
 * calls the API through apiCall, then stores Data or Error. Each action calls the API, puts a
 * one-shot message into feedback, then silently reloads the screens it affects. Live mode polls
 * the dashboard until stopLive, and logout clears the tokens and the per-child baseline.
 */
package ru.torbevo.app.logic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.torbevo.app.data.api.TokenStore
import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.model.DeviceReport
import ru.torbevo.app.data.model.KidAction
import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.data.model.KidHomeworkUpdate
import ru.torbevo.app.data.model.KidGoalsResponse
import ru.torbevo.app.data.model.KidQuestionResponse
import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.data.model.KidStoreResponse
import ru.torbevo.app.data.model.KidWeekResponse
import ru.torbevo.app.data.model.KidWishesResponse
import ru.torbevo.app.data.model.KidZonesResponse
import ru.torbevo.app.data.model.MoodUpdate
import ru.torbevo.app.data.model.VictoriesResponse
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall
// The silent loaders in LoadStore.kt, LoadWeek.kt … share their names with the members below.
import ru.torbevo.app.logic.loadQuestion as loadQuestionState
import ru.torbevo.app.logic.loadSchedule as loadScheduleState
import ru.torbevo.app.logic.loadStore as loadStoreState
import ru.torbevo.app.logic.loadVictories as loadVictoriesState
import ru.torbevo.app.logic.loadWeek as loadWeekState

/**
 * The repo is internal so the package-level loaders can reach its api, while tokens stays private
 * and is used only by logout.
 */
class KidViewModel(
    internal val repo: TorbevoRepository,
    private val tokens: TokenStore,
) : ViewModel() {
    internal var booted = false
    /**
     * Every flow starts as Loading, so a screen shows its loading state until its first load
     * completes.
     */
    internal val _dashboard = MutableStateFlow<UiState<KidDashboard>>(UiState.Loading)
    val dashboard: StateFlow<UiState<KidDashboard>> = _dashboard
    internal val _store = MutableStateFlow<UiState<KidStoreResponse>>(UiState.Loading)
    val store: StateFlow<UiState<KidStoreResponse>> = _store
    internal val _goals = MutableStateFlow<UiState<KidGoalsResponse>>(UiState.Loading)
    val goals: StateFlow<UiState<KidGoalsResponse>> = _goals
    internal val _week = MutableStateFlow<UiState<KidWeekResponse>>(UiState.Loading)
    val week: StateFlow<UiState<KidWeekResponse>> = _week
    internal val _schedule = MutableStateFlow<UiState<KidScheduleResponse>>(UiState.Loading)
    val schedule: StateFlow<UiState<KidScheduleResponse>> = _schedule
    internal val _zones = MutableStateFlow<UiState<KidZonesResponse>>(UiState.Loading)
    val zones: StateFlow<UiState<KidZonesResponse>> = _zones
    internal val _wishes = MutableStateFlow<UiState<KidWishesResponse>>(UiState.Loading)
    val wishes: StateFlow<UiState<KidWishesResponse>> = _wishes
    internal val _question = MutableStateFlow<UiState<KidQuestionResponse>>(UiState.Loading)
    val question: StateFlow<UiState<KidQuestionResponse>> = _question
    internal val _victories = MutableStateFlow<UiState<VictoriesResponse>>(UiState.Loading)
    val victories: StateFlow<UiState<VictoriesResponse>> = _victories

    /**
     * Compose state that changes only in startLive and stopLive, so the UI can show whether
     * polling is on.
     */
    var liveOn by mutableStateOf(false)
        private set
    private var liveJob: Job? = null
    /** Последняя успешная синхронизация (ms). 0 — ещё не было. */
    var lastSync by mutableStateOf(0L)
        internal set
    /** Одноразовое подтверждение действия. */
    var feedback by mutableStateOf<String?>(null)
        internal set
    internal var prevOpenTitles: Set<String> = emptySet()

    fun startLive() {
        // A running loop makes this a no-op, so repeated calls never stack several pollers.
        if (liveJob?.isActive == true) return
        liveOn = true
        liveJob = viewModelScope.launch {
            while (isActive) {
                // loadDashboard launches its own coroutine in viewModelScope and returns at once,
                // so a tick fires every 5 seconds however long the request takes. Cancelling
                // liveJob stops later ticks but not a request already in flight.
                loadDashboard(silent = true)
                delay(5_000)
            }
        }
    }

    fun stopLive() {
        liveJob?.cancel()
        liveJob = null
        liveOn = false
    }

    /**
     * Dashboard, store, goals, week, schedule, question and victories hand off to package-level
     * functions. Only zones and wishes are loaded inline below.
     */
    fun loadDashboard(silent: Boolean = false) { viewModelScope.launch { loadDashboardAction(this@KidViewModel, silent) } }

    fun loadStore(silent: Boolean = false) { viewModelScope.launch { loadStoreState(silent) } }

    fun loadGoals(silent: Boolean = false) { viewModelScope.launch { loadGoalsAction(this@KidViewModel, silent) } }

    fun loadWeek(silent: Boolean = false) { viewModelScope.launch { loadWeekState(silent) } }

    fun loadSchedule(silent: Boolean = false) { viewModelScope.launch { loadScheduleState(silent) } }

    fun loadZones(silent: Boolean = false) { viewModelScope.launch {
        // Skipping Loading on a silent refresh keeps the current Data on screen until the reply
        // arrives. The reply still replaces it, so a failed silent refresh turns Data into Error.
        if (!silent) _zones.value = UiState.Loading
        _zones.value = when (val r = apiCall { repo.api.kidZones() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadWishes(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _wishes.value = UiState.Loading
        _wishes.value = when (val r = apiCall { repo.api.kidWishes() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadQuestion(silent: Boolean = false) { viewModelScope.launch { loadQuestionState(silent) } }

    fun loadVictories(silent: Boolean = false) { viewModelScope.launch { loadVictoriesState(silent) } }

    /**
     * The actions share one shape: the call result becomes feedback, either a fixed success text
     * or the error message, and the reloads then run after both success and failure.
     */
    fun addWish(title: String, note: String) { viewModelScope.launch {
        val r = apiCall { addWishCall(this@KidViewModel, title, note) }
        feedback = when (r) {
            is ApiResult.Ok -> "Идея отправлена родителям ✨"
            is ApiResult.Err -> r.message
        }
        // Both the wishes list and the dashboard are reloaded, since a new idea can show up on
        // either.
        loadWishes(silent = true)
        loadDashboard(silent = true)
    } }

    fun answerQuestion(text: String) { viewModelScope.launch {
        val r = apiCall { answerQuestionCall(this@KidViewModel, text) }
        feedback = when (r) {
            is ApiResult.Ok -> "Ответ сохранён — обсудите дома 💛"
            is ApiResult.Err -> r.message
        }
        loadQuestion(silent = true)
        loadDashboard(silent = true)
    } }

    fun submitTask(taskId: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidSubmitTask(KidAction(task = taskId)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Отлично! Задание отправлено родителям 🎉"
            is ApiResult.Err -> r.message
        }
        loadDashboard(silent = true)
    } }

    fun redeem(rewardId: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidRedeem(KidAction(reward = rewardId)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Запрос отправлен родителям ✨"
            is ApiResult.Err -> r.message
        }
        // Only the store is reloaded after a redeem, not the dashboard.
        loadStore(silent = true)
    } }

    fun contribute(goalId: Int, amount: Int) { viewModelScope.launch {
        val r = apiCall { contributeCall(this@KidViewModel, goalId, amount) }
        feedback = when (r) {
            is ApiResult.Ok -> "Положено в копилку 🐷"
            is ApiResult.Err -> r.message
        }
        // A contribution changes both goal progress and what the dashboard shows, so both are
        // refreshed.
        loadGoals(silent = true)
        loadDashboard(silent = true)
    } }

    fun setMood(mood: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidMood(MoodUpdate(mood)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Настроение сохранено 🙂"
            is ApiResult.Err -> r.message
        }
        loadDashboard(silent = true)
    } }

    fun markHomework(homeworkId: Int, status: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidHomework(KidHomeworkUpdate(homeworkId, status)) }
        // The server's own message is shown when present; a null message falls back to the generic
        // text.
        feedback = when (r) {
            is ApiResult.Ok -> r.data.message ?: "Готово!"
            is ApiResult.Err -> r.message
        }
        loadSchedule(silent = true)
    } }

    fun zoneCheckin(zoneId: Int) { viewModelScope.launch {
        val r = apiCall { requestZoneCheckin(zoneId) }
        feedback = when (r) {
            is ApiResult.Ok -> "Отметка отправлена родителям 💚"
            is ApiResult.Err -> r.message
        }
        loadZones(silent = true)
    } }

    fun reportBattery(battery: Int) { viewModelScope.launch {
        // The result is dropped, so a battery report never sets feedback, and zones are refreshed
        // whatever the outcome.
        apiCall { repo.api.deviceReport(DeviceReport(battery = battery)) }
        loadZones(silent = true)
    } }

    fun challengeReps(challengeId: Int, reps: Int) { viewModelScope.launch {
        val r = apiCall { challengeRepsCall(this@KidViewModel, challengeId, reps) }
        // Unlike the other actions, the dashboard is reloaded only on success, and nothing is
        // reloaded on error. For example, reps = 12 produces "+12 засчитано 💪".
        feedback = when (r) {
            is ApiResult.Ok -> {
                loadDashboard(silent = true)
                "+$reps засчитано 💪"
            }
            is ApiResult.Err -> r.message
        }
    } }

    /** Отправляет текущую позицию; в ответе — события геозон (приезд/отъезд). */
    fun sendLocation(lat: Double, lng: Double) { viewModelScope.launch {
        val r = apiCall {
            repo.api.deviceReport(DeviceReport(lat = lat, lng = lng))
        }
        feedback = when (r) {
            is ApiResult.Ok -> {
                // An empty event list means the position crossed no zone border, which gets its
                // own message.
                val ev = r.data.zone_events
                if (ev.isEmpty()) "Место получено — зоны не тронули"
                else ev.joinToString(", ") {
                    // Only the kind "entered" counts as arrival; any other kind is shown as
                    // leaving. Two events, entered A and left B, give "Прибыл: A, Покинул: B".
                    if (it.kind == "entered") "Прибыл: ${it.zone}" else "Покинул: ${it.zone}"
                }
            }
            is ApiResult.Err -> r.message
        }
        loadZones(silent = true)
    } }

    fun clearFeedback() { feedback = null }
    fun showFeedback(message: String) { feedback = message }

    suspend fun logout() {
        // Any failure of the server logout is swallowed, so the local tokens are cleared even when
        // offline.
        try { repo.api.kidLogout() } catch (_: Throwable) {}
        tokens.clear()
        // The next child on this phone starts with no "new task" baseline of their own.
        booted = false; prevOpenTitles = emptySet()
    }

    class Factory(
        private val repo: TorbevoRepository,
        private val tokens: TokenStore,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: a KidViewModel is returned whatever modelClass is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            KidViewModel(repo, tokens) as T
    }
}
