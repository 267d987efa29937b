/*
 * Draws the parent's home screen from ParentViewModel state: a header with the sync age and icon
 * buttons, an SOS card while an alert is set, then a loading, error or content area, and an
 * app-update card at the bottom. The view model is the single shared source of state: the screen
 * reads its fields, calls its actions, and builds the overview list only from a UiState.Data
 * value. Live polling starts on each resume and stops on pause or disposal through
 * StopLiveEffectResult. A local clock ticking every 5 seconds drives all the relative-time labels.
 * Child cards, review rows, the question card and the event feed are each drawn by a private
 * composable fed from one OverviewResponse.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.OpenInNew
import androidx.compose.material.icons.outlined.QuestionAnswer
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumeEffect
import java.time.OffsetDateTime
import kotlinx.coroutines.delay
import ru.torbevo.app.data.model.OverviewChild
import ru.torbevo.app.data.model.OverviewQuestion
import ru.torbevo.app.data.model.OverviewResponse
import ru.torbevo.app.data.model.PendingCompletion
import ru.torbevo.app.data.model.Taxonomy
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.ChildAvatar
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.LabeledProgress
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.components.PulseDot
import ru.torbevo.app.ui.components.SectionTitle
import ru.torbevo.app.ui.components.StatTile
import ru.torbevo.app.ui.components.StatusChip
import ru.torbevo.app.ui.components.minutesLabel
import ru.torbevo.app.ui.components.presenceLabel
import ru.torbevo.app.ui.theme.amber2
import ru.torbevo.app.ui.theme.amberSoft
import ru.torbevo.app.ui.theme.danger
import ru.torbevo.app.ui.theme.dangerSoft
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.faint
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok
import ru.torbevo.app.ui.theme.okSoft

/** Главная родителя: карточки детей на каждого + ожидающие проверки + лента событий. */
@Composable
fun OverviewScreen(vm: ParentViewModel, onOpenChild: (Int) -> Unit, onOpenNotifications: () -> Unit, onOpenChat: () -> Unit = {}, onAddChild: () -> Unit, onLogout: () -> Unit) {
    // The State object is kept, not only its value, because NotificationBadgeIcon takes the State
    // and reads the current value inside itself.
    val overviewState = vm.overview.collectAsState()
    val state by overviewState
    // When this is non-null, the update card at the bottom of the column is shown.
    val updateVersion = vm.updateVersion
    // Живые обновления, пока экран на переднем плане; пауза — при уходе с экрана.
    LifecycleResumeEffect(Unit) {
        // Each resume starts polling, and the returned result calls stopLive on the next pause or
        // when the screen leaves composition, so start and stop calls alternate.
        vm.startLive()
        StopLiveEffectResult(vm)
    }
    // Тикающие часы для «обновлено N с назад» — каждые 5с.
    var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }
    // The loop ends only when the effect is cancelled as the screen leaves composition. Because
    // nowMs changes at most every 5 s, the shown ages jump in steps of about 5 s rather than every
    // second.
    LaunchedEffect(Unit) { while (true) { delay(5_000); nowMs = System.currentTimeMillis() } }
    // При открытии: проверка обновлений и уведомления для значка.
    LaunchedEffect(Unit) { vm.checkUpdate(); vm.loadNotifications() }
    // Remembered so the same host state survives recomposition; the Scaffold's SnackbarHost
    // displays it.
    val snackbar = remember { SnackbarHostState() }
    // Показываем сообщение экшена снэкбаром и сбрасываем его.
    LaunchedEffect(vm.actionMessage) {
        val m = vm.actionMessage
        // showSnackbar suspends until the snackbar is dismissed or times out, so clearMessage runs
        // only afterwards. If actionMessage changes first, the effect restarts under the new key
        // and the old coroutine is cancelled before reaching clearMessage.
        if (m != null) { snackbar.showSnackbar(m, withDismissAction = true, duration = SnackbarDuration.Short); vm.clearMessage() }
    }
    Scaffold(
        snackbarHost = { SnackbarHost(snackbar) },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onAddChild, shape = RoundedCornerShape(16.dp), containerColor = evergreen, contentColor = Color.White) {
                Icon(Icons.Filled.Add, null); Spacer(Modifier.width(6.dp)); Text("Добавить ребёнка", fontWeight = FontWeight.Bold)
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        Column(Modifier.padding(pad)) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(44.dp).background(evergreen, RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center,
                ) { Text("🦉", fontSize = 24.sp) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text("Совёнок", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                        if (vm.liveOn) PulseDot(ok, 7)
                        // lastSync of 0 means no sync yet. Otherwise the age is in whole seconds:
                        // a gap of 3 900 ms gives 3, which is "just now", and 12 000 ms gives "12
                        // s ago". A sync newer than the last tick gives a negative gap, which also
                        // falls into the "just now" branch.
                        Text(
                            if (vm.lastSync == 0L) "Ваша семья"
                            else if ((nowMs - vm.lastSync) / 1000 < 4) "Обновлено только что"
                            else "Обновлено ${(nowMs - vm.lastSync) / 1000} с назад",
                            color = if (vm.liveOn) ok else muted,
                            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // A manual reload through loadOverview, available whether or not live polling is
                // on.
                IconButton(onClick = { vm.loadOverview() }) { Icon(Icons.Outlined.Refresh, "Обновить") }
                // The badge shows the unread chat messages of the live poll; none while there are
                // none.
                IconButton(onClick = onOpenChat) { OverviewChatIcon(vm) }
                // The unread count comes only from loaded data. While loading or on error, no
                // badge shows.
                IconButton(onClick = onOpenNotifications) { NotificationBadgeIcon(overviewState) }
                IconButton(onClick = onLogout) { Icon(Icons.AutoMirrored.Outlined.Logout, "Выйти") }
            }

            // The card is shown while sosAlert is non-null and uses the alert's child_id and child
            // name.
            vm.sosAlert?.let { sos ->
                Card(
                    // The tap opens the child's own screen, the app's place for that child.
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp).clickable { onOpenChild(sos.child_id) },
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = dangerSoft),
                    border = BorderStroke(2.dp, danger),
                ) {
                    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(44.dp).background(danger, CircleShape), contentAlignment = Alignment.Center) { Text("🚨", fontSize = 20.sp) }
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text("СРОЧНЫЙ SOS · ${sos.child}", fontWeight = FontWeight.Black, color = danger)
                            Text("Нажмите — откроется место ребёнка", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodySmall)
                            // Disabled while sosAcking is true, so repeated taps cannot start
                            // another acknowledgement; the label switches with the same flag.
                            Button(onClick = { vm.ackSos() }, enabled = !vm.sosAcking, colors = ButtonDefaults.buttonColors(containerColor = danger)) { SosButtonLabel(vm) }
                        }
                        // Clears sosAlert directly on the view model without calling ackSos, so
                        // the card disappears but the alert is not acknowledged.
                        TextButton(onClick = { vm.sosAlert = null }) { Text("Скрыть", color = MaterialTheme.colorScheme.onSurface) }
                    }
                }
            }

            // Copying the state into st lets the branches smart-cast it to read message or value.
            when (val st = state) {
                is UiState.Loading -> LoadingBox()
                is UiState.Error -> ErrorBox(st.message) { vm.loadOverview() }
                // The list takes the height left, so the update card below it still shows.
                is UiState.Data -> Box(Modifier.weight(1f)) { OverviewContent(vm, st.value, onOpenChild, nowMs) }
            }

            // The version and url come from the view model's update check started when the screen
            // opens.
            updateVersion?.let { v ->
                val ctx = LocalContext.current
                Card(
                    Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp).clickable {
                        // Any exception from starting the activity, for example when no app can
                        // open the link, is swallowed and the tap does nothing.
                        runCatching { ctx.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(v.url)).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = amberSoft),
                ) {
                    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("🦉  Доступна новая версия приложения (${v.version}) — нажмите, чтобы обновить.",
                            color = evergreen, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        Icon(Icons.Outlined.OpenInNew, null, tint = evergreen)
                    }
                }
            }
        }
    }
}

@Composable
private fun OverviewContent(model: ParentViewModel, ov: OverviewResponse, onOpenChild: (Int) -> Unit, nowMs: Long) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The "%,d" grouping follows the default locale; in locales that group with a comma,
            // the replace turns 12,345 into "12 345".
            Text(
                "Доступно ${String.format("%,d", ov.available_all).replace(',', ' ')} баллов · ${ov.screen_left_min} мин экрана",
                color = muted, style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The banner shows the family-wide total from the response, not a sum computed here.
        if (ov.pending_total > 0) {
            item { PendingBanner(ov) }
        }

        if (ov.children.isEmpty()) {
            item { EmptyState("👶", "Пока нет детей в семье.") }
        }
        // Items are keyed by child id, so ids must be unique within the list; LazyColumn rejects
        // duplicate keys.
        items(ov.children.size, key = { ov.children[it].id }) { i -> ChildCard(ov.children[i], onOpenChild, nowMs) }

        // Flattens each child's pending list into (child, completion) pairs in child order: a
        // child A with two items and a child B with one give rows A, A, B.
        val pendItems = ov.children.flatMap { ch -> ch.pending.map { ch to it } }
        if (pendItems.isNotEmpty()) {
            item { SectionTitle("Ожидают проверки") }
            // These rows have no key, so Compose tracks them by position.
            items(pendItems.size) { i -> PendingItem(pendItems[i].first, pendItems[i].second, model) }
        }

        // Вопрос дня показываем, только если есть текст и ответы.
        val q = ov.question
        if (q != null && q.text.isNotBlank() && q.answers.isNotEmpty()) item { QuestionCard(q) }

        if (ov.notifications.isNotEmpty()) {
            item { SectionTitle("События") }
            // Only the count is capped at 4, while indexing uses the full list: with 7
            // notifications, rows 0 to 3 are drawn.
            items(ov.notifications.take(4).size, key = { ov.notifications[it].id }) { i ->
                val n = ov.notifications[i]
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                    // Unread events get an evergreen dot and read ones a faint dot.
                    Box(Modifier.padding(top = 5.dp).size(8.dp).background(if (n.is_read) faint else evergreen, CircleShape))
                    Column {
                        Text(n.title, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface)
                        Text(relTime(n.created_at, nowMs), color = muted, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }

        // The count of commands waiting for the device comes from the server response.
        if (ov.queued_commands > 0) {
            item {
                StatusChip(
                    "⏳ В очереди команд: ${ov.queued_commands} — выполнятся при появлении устройства в сети.",
                    amberSoft, amber2,
                )
            }
        }
        item {
            Text(
                "«Обновлено N с назад» — возраст последнего отчёта ребёнка",
                color = faint, style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

  /**
   * One tappable card per child that passes ch.id to onOpenChild. Presence and battery rows appear
   * only when ch.device is non-null, and the battery row also needs a battery value.
   */
  @Composable
private fun ChildCard(ch: OverviewChild, onOpenChild: (Int) -> Unit, nowMs: Long) {
    Card(
        Modifier.fillMaxWidth().clickable { onOpenChild(ch.id) },
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ChildAvatar(ch.color, ch.name, 52)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(ch.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Задания: ${ch.tasks_approved} из ${ch.tasks_total} сегодня",
                        color = muted, style = MaterialTheme.typography.bodyMedium,
                    )
                }
                if (ch.pending.isNotEmpty()) {
                    StatusChip("${ch.pending.size} на проверке", amberSoft, amber2)
                }
            }
            ch.device?.let { dev ->
                Spacer(Modifier.height(10.dp))
                // presenceLabel returns a pair: the online flag and a text that is shown only when
                // the device is offline.
                val (online, label) = presenceLabel(dev.last_seen, nowMs)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                    if (online) PulseDot(ok, 9) else Box(Modifier.size(9.dp).background(faint, CircleShape))
                    Text(
                        if (online) "Онлайн" else label,
                        color = if (online) ok else muted, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium,
                    )
                    // Only an explicit true shows the protection chip.
                    if (dev.protection == true) StatusChip("🛡 Защита", okSoft, ok)
                }
            }
            Spacer(Modifier.height(14.dp))
            // Tiles share the width equally: three tiles when there is a streak, otherwise two
            // wider ones.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                StatTile("${ch.balance}", "баллов", "🪙", Modifier.weight(1f))
                StatTile(minutesLabel(ch.screen.left), "экрана осталось", "⏱️", Modifier.weight(1f))
                if (ch.streak > 0) StatTile("${ch.streak}", "дней подряд", "🔥", Modifier.weight(1f))
            }
            // The extra row is added only when at least one of its two chips will show, so no
            // empty spacing appears.
            if (ch.wishes_pending > 0 || ch.question_answered) {
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    if (ch.wishes_pending > 0) StatusChip("💭 Вишлистов: ${ch.wishes_pending}", amberSoft, amber2)
                    if (ch.question_answered) StatusChip("💬 Ответил на вопрос дня", okSoft, ok)
                }
            }
            // A battery value of 15 gives progress 0.15. Charging is checked first and always uses
            // the ok colour; otherwise 20 or less is danger, for example 20 is danger and 21 is
            // evergreen.
            ch.device?.battery?.let { bat ->
                Spacer(Modifier.height(10.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (ch.device?.charging == true) "🔌" else "🔋", fontSize = 14.sp)
                    Spacer(Modifier.width(6.dp))
                    LabeledProgress(
                        bat / 100f, "Заряд телефона",
                        if (ch.device?.charging == true) ok else if (bat <= 20) danger else evergreen,
                    )
                }
            }
            // The zone row appears only when the response gives the child a current zone.
            ch.current_zone?.let { z ->
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("📍", fontSize = 14.sp)
                    Spacer(Modifier.width(6.dp))
                    Text("Сейчас: ${z.name}", color = evergreen, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/**
 * The icon is wrapped in a badge only when liveChatUnread is positive; at zero the plain icon is
 * drawn.
 */
@Composable
internal fun OverviewChatIcon(vm: ParentViewModel) {
    if (vm.liveChatUnread > 0) {
        BadgedBox(
            badge = { ChatBadgeContent(vm) }
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Чат семьи",
                 tint = evergreen)
        }
    } else {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Чат семьи",
             tint = evergreen)
    }
}

/**
 * Reads liveChatUnread again, so the number shown matches the check made in OverviewChatIcon.
 */
@Composable private fun ChatBadgeContent(vm: ParentViewModel) {
    Badge(containerColor = amber2) { Text(vm.liveChatUnread.toString()) }
}

/**
 * The is-check before the cast keeps the cast valid; Loading and Error states, and a zero unread
 * count, draw the plain icon.
 */
@Composable internal fun NotificationBadgeIcon(state: State<UiState<OverviewResponse>>) {
    if (state.value is UiState.Data &&
        (state.value as UiState.Data<OverviewResponse>).value.unread_notifications > 0
    ) {
        BadgedBox(
            badge = { NotificationBadge(state) }
        ) {
            Icon(Icons.Default.Notifications, contentDescription = "Уведомления",
                 tint = evergreen)
        }
    } else {
        Icon(Icons.Default.Notifications, contentDescription = "Уведомления",
             tint = evergreen)
    }
}

/**
 * The badge is composed only inside the guarded branch of NotificationBadgeIcon, which is what
 * UnreadBadgeCount relies on.
 */
@Composable internal fun NotificationBadge(state: State<UiState<OverviewResponse>>) {
    Badge(containerColor = amber2) { UnreadBadgeCount(state) }
}

// Показывается только при состоянии Data — вызывающий код это проверяет.
@Composable internal fun UnreadBadgeCount(state: State<UiState<OverviewResponse>>) {
    Text((state.value as UiState.Data<OverviewResponse>).value.unread_notifications.toString())
}

/**
 * The text follows sosAcking, the same flag that disables the button.
 */
@Composable internal fun SosButtonLabel(vm: ParentViewModel) {
    Text(
        if (vm.sosAcking) "Сообщаю…" else "Принял, я рядом",
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The pause-or-dispose half of the LifecycleResumeEffect in OverviewScreen; it only calls stopLive
 * on the view model it was given.
 */
internal class StopLiveEffectResult(
    private val vm: ParentViewModel,
) : LifecyclePauseOrDisposeEffectResult {

    override fun runPauseOrOnDisposeEffect() {
        vm.stopLive()
    }
}

/** Плашка: сколько заданий ждут проверки у всей семьи. */
@Composable
private fun PendingBanner(ov: OverviewResponse) {
    // Only composed when pending_total is positive, so the count shown is at least 1.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = amberSoft),
    ) {
        Text(
            "⏳ Ждут проверки: ${ov.pending_total} — подтвердите, чтобы начислить баллы",
            Modifier.padding(14.dp), color = amber2, fontWeight = FontWeight.Bold,
        )
    }
}

/** Одно выполненное задание на проверке: принять (баллы начисляются) или отклонить. */
@Composable
internal fun PendingItem(ch: OverviewChild, p: PendingCompletion, model: ParentViewModel) {
    // The completion id is sent to reviewCompletion together with the decision: false for reject,
    // true for accept.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ChildAvatar(ch.color, ch.name, 36)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text("${Taxonomy.taskEmoji(p.category)} ${p.title}", fontWeight = FontWeight.Bold)
                Text("${ch.name} · +${p.points} баллов", color = muted, style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = { model.reviewCompletion(p.id, false) }) { Text("Отклонить", color = danger) }
            Button(onClick = { model.reviewCompletion(p.id, true) }, colors = ButtonDefaults.buttonColors(containerColor = evergreen)) { Text("Принять") }
        }
    }
}

/** Вопрос дня и ответы детей. */
@Composable
private fun QuestionCard(q: OverviewQuestion) {
    // Only composed when the text is not blank and the answer list is not empty, so at least one
    // answer line always shows.
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("💬 Вопрос дня", color = muted, style = MaterialTheme.typography.labelMedium)
            Text(q.text, fontWeight = FontWeight.Bold)
            // Each answer line shows the child's answer, or a muted "not answered yet" when
            // answered is false.
            q.answers.forEach { a ->
                Text(
                    if (a.answered) "${a.child}: ${a.answer}" else "${a.child}: ещё не ответил",
                    color = if (a.answered) MaterialTheme.colorScheme.onSurface else muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** ISO-время события относительно nowMs: «только что», «5 мин назад», «2 ч назад», «3 дн назад». */
internal fun relTime(iso: String?, nowMs: Long): String {
    // A null string, or a string that OffsetDateTime cannot parse (for example one without an
    // offset), gives an empty label.
    val ms = iso?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() } ?: return ""
    // Whole minutes are truncated by integer division: a gap of 119 min 59 s gives 119.
    val min = (nowMs - ms) / 60_000
    // 90 minutes gives "1 h ago" and 3 000 minutes gives "2 d ago"; a timestamp in the future
    // gives negative minutes and shows "just now".
    return when {
        min < 1 -> "только что"
        min < 60 -> "$min мин назад"
        min < 24 * 60 -> "${min / 60} ч назад"
        else -> "${min / (24 * 60)} дн назад"
    }
}
