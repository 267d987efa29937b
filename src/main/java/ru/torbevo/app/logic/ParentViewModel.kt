/*
 * Holds the parent screen's state and runs its server calls inside viewModelScope. Loaded data
 * sits in StateFlows of UiState that start as Loading. One-off values such as actionMessage, the
 * SOS alert and the sync markers are Compose state that the UI reads. A five-second live loop
 * polls a change stamp and reloads the overview silently when the stamp moves, and a separate
 * eight-second loop refreshes notifications. Actions go through apiCall and write either a success
 * text or the error message to actionMessage; some then reload the overview and run a callback.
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
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.torbevo.app.BuildConfig
import ru.torbevo.app.data.api.TokenStore
import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.model.AppVersion
import ru.torbevo.app.data.model.FamilyNotification
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.data.model.ParentSubscription
import ru.torbevo.app.data.model.Redemption
import ru.torbevo.app.data.model.SosInfo
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall

/** ViewModel кабинета родителя: обзор семьи, уведомления, операции. */
class ParentViewModel(
    internal val repo: TorbevoRepository,
    private val tokens: TokenStore,
) : ViewModel() {

    /**
     * Internal rather than private, so code elsewhere in the module can write the overview state;
     * readers use overview.
     */
    internal val _overview = MutableStateFlow<UiState<OverviewResponse>>(UiState.Loading)
    val overview: StateFlow<UiState<OverviewResponse>> = _overview

    private val _notifications = MutableStateFlow<UiState<List<FamilyNotification>>>(UiState.Loading)
    val notifications: StateFlow<UiState<List<FamilyNotification>>> = _notifications

    private val _subscription = MutableStateFlow<UiState<ParentSubscription>>(UiState.Loading)
    val subscription: StateFlow<UiState<ParentSubscription>> = _subscription

    /** Открытые запросы наград одного ребёнка, каждый с названием награды. */
    private val _redemptions = MutableStateFlow<UiState<List<Pair<Redemption, String>>>>(UiState.Loading)
    val redemptions: StateFlow<UiState<List<Pair<Redemption, String>>>> = _redemptions

    /** Сообщение о результате последней операции. */
    var actionMessage by mutableStateOf<String?>(null); private set
    /**
     * Lets module code outside the class set the message despite the private setter.
     */
    internal fun setActionMessage(message: String?) { actionMessage = message }
    /** Доступна новая версия приложения (если сервер её анонсировал). */
    var updateVersion by mutableStateOf<AppVersion?>(null); private set

    /** Число поручений на проверке из последнего обзора; null — обзор ещё не загружен. */
    internal var prevPendingTotal: Int? = null
    /**
     * «Живой поток» родителя: опрос каждые 5 с.
     * При смене stamp (или пока обзор не загружен) перезагружает обзор.
     */
    private var liveJob: Job? = null
    /**
     * True from startLive until stopLive; it does not reflect whether the last poll succeeded.
     */
    var liveOn by mutableStateOf(false); private set
    /** Отметка последней успешной синхронизации. */
    var lastSync by mutableStateOf(0L); internal set
    /**
     * Change marker from the last successful poll. It stays null until the first one, which is why
     * the first poll never counts as a change.
     */
    var liveStamp by mutableStateOf<String?>(null); private set
    var liveChatUnread by mutableStateOf(0); private set
    /** null — тихо. */
    var sosAlert by mutableStateOf<SosInfo?>(null); internal set
    /**
     * True while an acknowledgement request is in flight; ackSos uses it to drop repeat taps.
     */
    var sosAcking by mutableStateOf(false); private set

    fun startLive() {
        // Only one poll loop runs at a time; a second call while it is active does nothing.
        if (liveJob?.isActive == true) return
        liveOn = true
        liveJob = viewModelScope.launch {
            while (isActive) {
                // this@ParentViewModel is needed because inside the coroutine this is the
                // CoroutineScope.
                val r = apiCall { parentLiveCall(this@ParentViewModel) }
                when (r) {
                    is ApiResult.Ok -> {
                        // A change needs a previous stamp: null then "a" gives false, and "a" then
                        // "b" gives true. So the first poll reloads only if no overview is loaded
                        // yet.
                        val changed = liveStamp != null && r.data.stamp != liveStamp
                        liveStamp = r.data.stamp
                        lastSync = System.currentTimeMillis()
                        // Unread counts are summed over the map's values, so 2 and 3 give 5; an
                        // empty map gives 0.
                        liveChatUnread = r.data.chat_unread.values.sum()
                        // Overwritten on each successful poll, so a null from the server clears a
                        // shown alert.
                        sosAlert = r.data.sos
                        // Reloads while no overview has loaded, since prevPendingTotal stays null
                        // until one does.
                        if (changed || prevPendingTotal == null) loadOverview(silent = true)
                    }
                    is ApiResult.Err -> if (prevPendingTotal == null) loadOverview(silent = true)
                }
                // The wait comes after the request, so the first poll runs at once. Because delay
                // is cancellable, stopLive ends the loop here.
                delay(5000)
            }
        }
    }
    /**
     * Clearing the reference and the flag lets a later startLive begin a fresh loop.
     */
    fun stopLive() { liveJob?.cancel(); liveJob = null; liveOn = false }

    fun ackSos() {
        // Nothing to acknowledge without an alert. The id is captured now, so the request keeps it
        // even if the live loop replaces sosAlert meanwhile.
        val id = sosAlert?.id ?: return
        if (sosAcking) return
        sosAcking = true
        viewModelScope.launch {
            when (val r = apiCall { ackSosRequest(this@ParentViewModel, id) }) {
                is ApiResult.Ok -> { sosAlert = null; actionMessage = "Принято ✓ — ребёнок видит отклик" }
                is ApiResult.Err -> actionMessage = r.message
            }
            // Reset after either outcome, so a failed acknowledgement can be retried.
            sosAcking = false
        }
    }

    /** Проверка обновлений. */
    fun checkUpdate() {
        viewModelScope.launch {
            // updateVersion is set only for a newer version_code. Otherwise it becomes null,
            // and a failed check leaves it unchanged.
            when (val r = apiCall { checkUpdateRequest(this@ParentViewModel) }) {
                is ApiResult.Ok -> updateVersion = r.data.takeIf { it.version_code > BuildConfig.VERSION_CODE }
                is ApiResult.Err -> {}
            }
        }
    }

    fun loadOverview(silent: Boolean = false) {
        // A silent load keeps the current state on screen, and a silent failure leaves it
        // untouched. prevPendingTotal is set only on success, so the live loop keeps retrying
        // until an overview loads.
        viewModelScope.launch { loadOverview(this@ParentViewModel, silent) }
    }

    fun loadNotifications() {
        viewModelScope.launch {
            // Not silent: an error replaces a previously loaded list with UiState.Error.
            when (val r = apiCall { loadNotificationsRequest(this@ParentViewModel) }) {
                is ApiResult.Ok -> _notifications.value = UiState.Data(r.data)
                is ApiResult.Err -> _notifications.value = UiState.Error(r.message)
            }
        }
    }

    /** Тариф семьи и его лимиты. */
    fun loadSubscription() {
        viewModelScope.launch {
            // Calls the API directly rather than through a helper; the result replaces the state
            // the same way as in loadNotifications.
            when (val r = apiCall { repo.api.subscription() }) {
                is ApiResult.Ok -> _subscription.value = UiState.Data(r.data)
                is ApiResult.Err -> _subscription.value = UiState.Error(r.message)
            }
        }
    }

    fun loadRedemptions(childId: Int) {
        viewModelScope.launch {
            // Both requests run inside one apiCall, so a failure of either yields Err and no
            // partial list.
            val r = apiCall {
                // Maps each reward id to its title; with duplicate ids the last one wins.
                val titles = repo.api.rewards().associate { it.id to it.title }
                // Keeps only redemptions with status "requested". One whose reward id is missing
                // from the map gets an empty title, so an absent reward 7 gives "".
                repo.api.redemptions(childId).filter { it.status == "requested" }.map { it to (titles[it.reward] ?: "") }
            }
            when (r) {
                is ApiResult.Ok -> _redemptions.value = UiState.Data(r.data)
                is ApiResult.Err -> _redemptions.value = UiState.Error(r.message)
            }
        }
    }

    // --- Операции. Каждая шлёт запрос и пишет результат в actionMessage. ---

    fun reviewCompletion(id: Int, approve: Boolean, after: () -> Unit = {}) =
        runAction(send = { reviewCompletionRequest(this, id, approve) },
            okText = if (approve) "Баллы начислены ✅" else "Задание отклонено", after = after)

    /**
     * Only the status is sent, with no review comment.
     */
    fun reviewRedemption(id: Int, approve: Boolean, after: () -> Unit = {}) =
        runAction(send = { reviewRedemptionCall(this, id, approve) },
            okText = if (approve) "Награда выдана 🎁" else "Запрос отклонён", after = after)

    fun addChild(firstName: String, birthDate: String?, color: String, onDone: (childId: Int) -> Unit) {
        viewModelScope.launch {
            // Clears the previous message before the request, so an old result is not shown while
            // this one runs.
            actionMessage = null
            // onDone runs only on success and receives the new child's id from the response.
            when (val r = apiCall { addChildRequest(this@ParentViewModel, firstName, birthDate, color) }) {
                is ApiResult.Ok -> { actionMessage = "Ребёнок добавлен"; onDone(r.data.id) }
                is ApiResult.Err -> actionMessage = r.message
            }
        }
    }

    fun setPin(childId: Int, pin: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // onDone runs only on success; on failure the error text goes to actionMessage and
            // onDone is skipped.
            when (val r = apiCall { setPinCall(this@ParentViewModel, childId, pin) }) {
                is ApiResult.Ok -> { actionMessage = "PIN сохранён"; onDone() }
                is ApiResult.Err -> actionMessage = r.message
            }
        }
    }

    fun createTask(childId: Int, title: String, points: Int, category: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            // Same pattern as setPin: the success text and onDone on Ok, only the error text on
            // Err.
            when (val r = apiCall { createTaskRequest(this@ParentViewModel, childId, title, points, category) }) {
                is ApiResult.Ok -> { actionMessage = "Задание создано"; onDone() }
                is ApiResult.Err -> actionMessage = r.message
            }
        }
    }

    fun createReward(title: String, cost: Int, kind: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            when (val r = apiCall { createRewardRequest(this@ParentViewModel, title, kind, cost) }) {
                is ApiResult.Ok -> { actionMessage = "Награда создана"; onDone() }
                is ApiResult.Err -> actionMessage = r.message
            }
        }
    }

    fun sendCommand(childId: Int, kind: String, payload: String = "", after: () -> Unit = {}) {
        viewModelScope.launch {
            val r = apiCall { sendCommandCall(this@ParentViewModel, childId, kind, payload) }
            // The success text depends on kind: "ring" and "checkin" have their own texts, and any
            // other kind gets the generic one.
            actionMessage = when (r) {
                is ApiResult.Ok -> when (kind) {
                    "ring" -> "📞 Громкий сигнал отправлен"
                    "checkin" -> "📍 Запрос чек-ина отправлен"
                    else -> "Сообщение отправлено"
                }
                is ApiResult.Err -> r.message
            }
            // Runs after success and failure alike, unlike the onDone callbacks of the create
            // methods.
            after()
        }
    }

    fun readAllNotifications(after: () -> Unit = {}) {
        viewModelScope.launch {
            // The result is ignored, so a failure shows no message, yet the overview is still
            // reloaded and after still runs.
            apiCall { readAllNotificationsRequest(this@ParentViewModel) }
            loadOverview(silent = true)
            after()
        }
    }

    /** Живой поток уведомлений — переобновляет список раз в 8 сек, пока поток не остановлен. */
    private var notifJob: Job? = null
    fun startNotificationsLive() {
        if (notifJob?.isActive == true) return
        notifJob = viewModelScope.launch {
            // The delay comes first, so the first refresh happens 8 s after starting. Each
            // loadNotifications launches its own coroutine, so cancelling this job does not stop a
            // refresh already in progress.
            while (isActive) { delay(8000); loadNotifications() }
        }
    }
    fun stopNotificationsLive() { notifJob?.cancel(); notifJob = null }

    fun clearMessage() { actionMessage = null }

    /** Общий хвост разбора: запрос → сообщение → обновить обзор (+ колбэк). */
    private fun runAction(send: suspend () -> Unit, okText: String, after: () -> Unit) {
        viewModelScope.launch {
            // send returns Unit, so only success or failure matters here.
            val r = apiCall(send)
            actionMessage = when (r) {
                is ApiResult.Ok -> okText
                is ApiResult.Err -> r.message
            }
            // The overview reloads after failures too, and after runs in both cases.
            loadOverview(silent = true)
            after()
        }
    }

    /** Выход из аккаунта: сбрасываем токены. */
    suspend fun logout() {
        // Only the tokens are cleared; the live loops and the loaded state are left as they are.
        tokens.clear()
    }

    /**
     * Builds the view model with the given repository and token store.
     */
    class Factory(private val repo: TorbevoRepository, private val tokens: TokenStore) :
        ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always returns a ParentViewModel, hence the unchecked
         * cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ParentViewModel(repo, tokens) as T
    }
}
