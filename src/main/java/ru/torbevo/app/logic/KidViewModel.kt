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
import ru.torbevo.app.data.model.ChallengeLogPayload
import ru.torbevo.app.data.model.ContributePayload
import ru.torbevo.app.data.model.DeviceStatusPayload
import ru.torbevo.app.data.model.HomeworkDonePayload
import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.data.model.KidGoalsResponse
import ru.torbevo.app.data.model.KidQuestionResponse
import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.data.model.KidStoreResponse
import ru.torbevo.app.data.model.KidWeekResponse
import ru.torbevo.app.data.model.KidWishesResponse
import ru.torbevo.app.data.model.KidZonesResponse
import ru.torbevo.app.data.model.MoodPayload
import ru.torbevo.app.data.model.QuestionAnswerPayload
import ru.torbevo.app.data.model.RedeemPayload
import ru.torbevo.app.data.model.TaskSubmitPayload
import ru.torbevo.app.data.model.VictoriesResponse
import ru.torbevo.app.data.model.WishCreatePayload
import ru.torbevo.app.data.model.ZoneCheckinPayload
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall

class KidViewModel(
    internal val repo: TorbevoRepository,
    private val tokens: TokenStore,
) : ViewModel() {
    internal var booted = false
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
        // Only one polling loop may run; a second call while the loop is active does nothing, so
        // taps cannot stack parallel pollers.
        if (liveJob?.isActive == true) return
        liveOn = true
        liveJob = viewModelScope.launch {
            // Refreshes silently every 5 seconds, so the screen keeps its last data instead of
            // flashing Loading. The loop ends on stopLive or when viewModelScope is cancelled with
            // the ViewModel.
            while (isActive) {
                loadDashboard(silent = true)
                delay(5_000)
            }
        }
    }

    /**
     * Safe to call when nothing is running; liveOn always ends up false.
     */
    fun stopLive() {
        liveJob?.cancel()
        liveJob = null
        liveOn = false
    }

    fun loadDashboard(silent: Boolean = false) { viewModelScope.launch {
        // A silent load leaves the current state in place until the result arrives, so old data
        // stays visible during the request.
        if (!silent) _dashboard.value = UiState.Loading
        _dashboard.value = when (val r = apiCall { repo.api.kidDashboard() }) {
            is ApiResult.Ok -> UiState.Data(r.data.also { lastSync = System.currentTimeMillis() })
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadStore(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _store.value = UiState.Loading
        _store.value = when (val r = apiCall { repo.api.kidStore() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadGoals(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _goals.value = UiState.Loading
        _goals.value = when (val r = apiCall { repo.api.kidGoals() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadWeek(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _week.value = UiState.Loading
        // Uses the device's default time zone. with(MONDAY) and with(SUNDAY) stay inside the ISO
        // week, so on a Wednesday monday is two days back and sunday four days ahead; on a Sunday
        // the range is the six days before plus today.
        val today = java.time.LocalDate.now()
        val monday = today.with(java.time.DayOfWeek.MONDAY)
        val sunday = today.with(java.time.DayOfWeek.SUNDAY)
        // LocalDate.toString gives ISO yyyy-MM-dd, which is what is sent as the range bounds.
        _week.value = when (val r = apiCall { repo.api.kidWeek(monday.toString(), sunday.toString()) }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadSchedule(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _schedule.value = UiState.Loading
        _schedule.value = when (val r = apiCall { repo.api.kidSchedule() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadZones(silent: Boolean = false) { viewModelScope.launch {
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

    fun loadQuestion(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _question.value = UiState.Loading
        _question.value = when (val r = apiCall { repo.api.kidQuestion() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun loadVictories(silent: Boolean = false) { viewModelScope.launch {
        if (!silent) _victories.value = UiState.Loading
        _victories.value = when (val r = apiCall { repo.api.kidVictories() }) {
            is ApiResult.Ok -> UiState.Data(r.data)
            is ApiResult.Err -> UiState.Error(r.message)
        }
    } }

    fun addWish(title: String, note: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidAddWish(WishCreatePayload(title, note)) }
        // Feedback is set before the reloads; they start their own coroutines and are not awaited.
        feedback = when (r) {
            is ApiResult.Ok -> "Идея отправлена родителям ✨"
            is ApiResult.Err -> r.message
        }
        // Reloads run on error too, so the lists show the server's real state either way.
        loadWishes(silent = true)
        loadDashboard(silent = true)
    } }

    fun answerQuestion(text: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidAnswer(QuestionAnswerPayload(text)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Ответ сохранён — обсудите дома 💛"
            is ApiResult.Err -> r.message
        }
        loadQuestion(silent = true)
        loadDashboard(silent = true)
    } }

    fun submitTask(taskId: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidSubmitTask(taskId, TaskSubmitPayload()) }
        feedback = when (r) {
            is ApiResult.Ok -> "Отлично! Задание отправлено родителям 🎉"
            is ApiResult.Err -> r.message
        }
        loadDashboard(silent = true)
    } }

    fun redeem(rewardId: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidRedeem(rewardId, RedeemPayload()) }
        feedback = when (r) {
            is ApiResult.Ok -> "Запрос отправлен родителям ✨"
            is ApiResult.Err -> r.message
        }
        loadStore(silent = true)
    } }

    fun contribute(goalId: Int, amount: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidContribute(goalId, ContributePayload(amount)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Положено в копилку 🐷"
            is ApiResult.Err -> r.message
        }
        loadGoals(silent = true)
        loadDashboard(silent = true)
    } }

    fun setMood(mood: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidSetMood(MoodPayload(mood)) }
        feedback = when (r) {
            is ApiResult.Ok -> "Настроение сохранено 🙂"
            is ApiResult.Err -> r.message
        }
        loadDashboard(silent = true)
    } }

    fun markHomework(homeworkId: Int, status: String) { viewModelScope.launch {
        val r = apiCall { repo.api.kidMarkHomework(homeworkId, HomeworkDonePayload(status)) }
        // Prefers the server's own message and falls back to a fixed text when it is null.
        feedback = when (r) {
            is ApiResult.Ok -> r.data.message ?: "Готово!"
            is ApiResult.Err -> r.message
        }
        loadSchedule(silent = true)
    } }

    fun zoneCheckin(zoneId: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidZoneCheckin(zoneId, ZoneCheckinPayload()) }
        feedback = when (r) {
            is ApiResult.Ok -> "Отметка отправлена родителям 💚"
            is ApiResult.Err -> r.message
        }
        loadZones(silent = true)
    } }

    fun reportBattery(battery: Int) { viewModelScope.launch {
        // The result is ignored and no feedback is shown, so a failed battery report stays silent.
        apiCall { repo.api.kidSendDevice(DeviceStatusPayload(battery = battery)) }
        loadZones(silent = true)
    } }

    fun challengeReps(challengeId: Int, reps: Int) { viewModelScope.launch {
        val r = apiCall { repo.api.kidLogChallenge(challengeId, ChallengeLogPayload(reps)) }
        feedback = when (r) {
            is ApiResult.Ok -> {
                // Unlike the other actions, the dashboard reloads only on success.
                loadDashboard(silent = true)
                "+$reps засчитано 💪"
            }
            is ApiResult.Err -> r.message
        }
    } }

    /** Отправляет текущую позицию; в ответе — события геозон (приезд/отъезд). */
    fun sendLocation(lat: Double, lng: Double) { viewModelScope.launch {
        val r = apiCall {
            repo.api.kidSendDevice(DeviceStatusPayload(latitude = lat, longitude = lng))
        }
        feedback = when (r) {
            is ApiResult.Ok -> {
                val ev = r.data.zone_events
                // An empty event list still gives feedback, so the user knows the position was
                // received.
                if (ev.isEmpty()) "Место получено — зоны не тронули"
                else ev.joinToString(", ") {
                    // Any kind other than "entered" is shown as leaving the zone.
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
        // A failed or throwing server logout is ignored, so local tokens are always cleared.
        try { repo.api.kidLogout() } catch (_: Throwable) {}
        tokens.clear()
    }

    class Factory(
        private val repo: TorbevoRepository,
        private val tokens: TokenStore,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: this factory always builds a KidViewModel, whatever modelClass
         * asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            KidViewModel(repo, tokens) as T
    }
}
