/*
 * Builds the child-facing screens: a daily home summary, the task list, the reward store,
 * piggy-bank goals and a weekly report. Each public screen observes one state from KidViewModel
 * with collectAsState and branches on UiState Loading, Error or Data. Error shows a retry that
 * calls the matching load again. Data is rendered as a LazyColumn built from small LazyItemScope
 * helpers, plus a few internal classes and function values whose invoke receives the item scope.
 * Taps go back to the view model (setMood, submitTask, redeem, contribute), and vm.feedback is
 * drawn as a banner at the bottom of the home, tasks and store screens.
 */
package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.compose.LifecycleResumeEffect
import kotlinx.coroutines.delay
import ru.torbevo.app.data.model.KidDashboard
import ru.torbevo.app.data.model.KidGoal
import ru.torbevo.app.data.model.KidGoalsResponse
import ru.torbevo.app.data.model.KidQuestionState
import ru.torbevo.app.data.model.KidReward
import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.data.model.KidStoreResponse
import ru.torbevo.app.data.model.KidTask
import ru.torbevo.app.data.model.KidWeekDay
import ru.torbevo.app.data.model.ScheduleRow
import ru.torbevo.app.data.model.Taxonomy
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.ChildAvatar
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.Gap
import ru.torbevo.app.ui.components.LabeledProgress
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.components.minutesLabel
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.StatusChip
import ru.torbevo.app.ui.theme.Amber
import ru.torbevo.app.ui.theme.Amber2
import ru.torbevo.app.ui.theme.AmberSoft
import ru.torbevo.app.ui.theme.Danger
import ru.torbevo.app.ui.theme.DangerSoft
import ru.torbevo.app.ui.theme.Evergreen
import ru.torbevo.app.ui.theme.Info
import ru.torbevo.app.ui.theme.InfoSoft
import ru.torbevo.app.ui.theme.Muted
import ru.torbevo.app.ui.theme.Ok
import ru.torbevo.app.ui.theme.OkSoft
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.amberSoft
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft
import ru.torbevo.app.ui.theme.ink
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok
import ru.torbevo.app.ui.theme.parseColor

/* ======================================================================
 *  HOME  —  сводка дня
 * ====================================================================== */

@Composable
fun KidHomeScreen(
    vm: KidViewModel,
    onOpenTasks: () -> Unit,
    onOpenStore: () -> Unit,
    onOpenGoals: () -> Unit,
    onOpenQuestion: () -> Unit,
    onOpenWishes: () -> Unit,
    onOpenVictories: () -> Unit,
    onOpenChat: () -> Unit = {},
) {
    // The home and tasks screens both collect vm.dashboard, so a reload started here also
    // refreshes the task list.
    val state by vm.dashboard.collectAsState()
    // Keyed on Unit, this runs only when the screen enters composition, not on every
    // recomposition. It loads the dashboard and the schedule one after another in the same
    // coroutine.
    LaunchedEffect(Unit) {
        vm.loadDashboard()
        vm.loadSchedule(true)
    }
    // Живые обновления, пока экран на переднем плане.
    LifecycleResumeEffect(Unit) {
        // Starts live updates on each resume. onPauseOrDispose stops them on pause or when the
        // screen leaves, so they run only while the screen is in the foreground.
        vm.startLive()
        onPauseOrDispose { vm.stopLive() }
    }
    // прячем всплывашку через ~3 сек
    vm.feedback?.let {
        // Because the key is the message value, setting an equal message again does not restart
        // the timer.
        LaunchedEffect(it) {
            delay(3000)
            vm.clearFeedback()
        }
    }

    // The Box lets the feedback banner overlay whichever state branch is shown. The banner is
    // declared after the content, so it draws on top.
    Box(Modifier.fillMaxSize()) {
        // Binding state to s allows the smart cast to Error and Data inside each branch.
        when (val s = state) {
            is UiState.Loading -> LoadingBox("Загружаем твой день…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadDashboard() }
            is UiState.Data -> KidHomeContent(
                vm, s.value, onOpenTasks, onOpenStore, onOpenGoals,
                onOpenQuestion, onOpenWishes, onOpenVictories, onOpenChat,
            )
        }
        // Aligned to BottomCenter of the outer Box, so the banner floats over the list instead of
        // taking a list slot.
        vm.feedback?.let { msg ->
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(24.dp)
                    .background(Evergreen, RoundedCornerShape(16.dp))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
            ) { Text(msg, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
        }
    }
}

/**
 * The schedule is observed separately from the dashboard. While it is loading or has failed, the
 * schedule card is simply left out and no spinner is shown for it.
 */
@Composable
private fun KidHomeContent(
    model: KidViewModel,
    dash: KidDashboard,
    onOpenTasks: () -> Unit,
    onOpenStore: () -> Unit,
    onOpenGoals: () -> Unit,
    onOpenQuestion: () -> Unit,
    onOpenWishes: () -> Unit,
    onOpenVictories: () -> Unit,
    onOpenChat: () -> Unit = {},
) {
    val schedState by model.schedule.collectAsState()
    // as? maps Loading and Error to null, so every schedule-dependent item below treats them the
    // same as having no schedule.
    val sched = (schedState as? UiState.Data)?.value

    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The greeting, screen-time and streak items are always present; the items further down
        // depend on the data.
        item { greetingCard(dash) }
        item { screenTimeCard(dash) }
        item { streakCard(dash) }

        // ===== расписание: что идёт сейчас / что дальше =====
        val nowItem = sched?.now_item
        val nextItem = sched?.next_item
        // The card appears if at least one of now or next exists. The open-homework count inside
        // it is therefore shown only when there is also a current or next lesson.
        if (nowItem != null || nextItem != null) {
            item {
                nowNextCard(nowItem, nextItem, sched)
            }
        }

        // Empty lists and a blank question text add no item at all, so they leave no empty cards
        // or gaps in the spacedBy layout.
        if (dash.challenges.isNotEmpty()) item { challengesCard(dash) }
        item { moodCard(dash, model) }
        // takeIf gives null for a blank text, and the let then adds no item. A missing question
        // behaves the same way.
        dash.question?.takeIf { it.text.isNotBlank() }?.let { item { questionCard(onOpenQuestion, it) } }

        // The menu tiles and the tasks card are always shown. The tasks card prints its own text
        // when the list is empty.
        item { menuCard(onOpenWishes, onOpenChat, onOpenVictories) }
        item { tasksCard(onOpenTasks, dash) }
        if (dash.goals.isNotEmpty()) item { goalsCard(onOpenGoals, dash) }
        // Both footer buttons only navigate: the green one opens the task list and submits
        // nothing.
        item { footerCard(onOpenTasks, onOpenStore) }
        item { footerHint() }
    }
}

/**
 * Shows the avatar, a greeting with the child's name, and the balance and task-count row beneath
 * it.
 */
@Composable
private fun LazyItemScope.greetingCard(dash: KidDashboard) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ChildAvatar(dash.child.color, dash.child.name, 52)
            Spacer(Modifier.width(14.dp))
            Column {
                Text("Привет, ${dash.child.name}! 👋", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineSmall)
                Text("Вот твой день", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Spacer(Modifier.height(14.dp))
        // Inside Column's lambda, this is the ColumnScope, so the labelled this@greetingCard
        // passes the outer LazyItemScope that the invoke operator expects.
        BalanceAndTasksRow(dash)(this@greetingCard)
    }
}

/** Баллы на счету. */
@Composable
private fun BalanceCardContent(dash: KidDashboard) {
    Column(Modifier.padding(16.dp)) {
        // The text is white because it sits on the evergreen container that BalanceAndTasksRow
        // gives this card.
        Text("${dash.balance} 🪙", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Text("баллов", color = Color.White, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Зачтённые задания и те, что ждут проверки. */
@Composable
private fun TaskCountsCardContent(dash: KidDashboard) {
    Column(Modifier.padding(16.dp)) {
        // Uses ink rather than white because its card container is amber.
        Text("${dash.approved_count} ✅", color = ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Text("зачтено · ждут проверки: ${dash.pending_count}", color = ink, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Delegates to KidTimeCardItem, which wraps KidTimeCardContent in a Card.
 */
@Composable
private fun LazyItemScope.screenTimeCard(dash: KidDashboard) { KidTimeCardItem(dash)(this) }

@Composable
private fun LazyItemScope.streakCard(dash: KidDashboard) {
    // The streak number comes straight from the dashboard; it is not calculated here.
    Card(shape = RoundedCornerShape(20.dp)) {
        Row(Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("🔥", fontSize = 30.sp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text("${dash.streak} дн. подряд", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("Выполняй задания каждый день — не прерывай серию", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** Строка расписания: время, предмет (или название), кабинет/место. */
private fun scheduleLine(row: ScheduleRow): String =
    listOfNotNull(
        row.time_start + (row.time_end?.let { "–$it" } ?: ""),
        row.subject ?: row.title,
        row.room.ifBlank { row.place }.ifBlank { null },
    ).joinToString(" · ")

/**
 * Only the current item is tinted with its own colour through parseColor; the next item keeps the
 * default text colour.
 */
@Composable
private fun LazyItemScope.nowNextCard(nowItem: ScheduleRow?, nextItem: ScheduleRow?, sched: KidScheduleResponse?) {
    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = evergreenSoft)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            nowItem?.let {
                Text("Сейчас", color = muted, style = MaterialTheme.typography.labelMedium)
                Text(scheduleLine(it), fontWeight = FontWeight.Bold, color = parseColor(it.color), style = MaterialTheme.typography.titleMedium)
            }
            // The spacer is added only when both blocks are shown, so a single block has no stray
            // gap.
            if (nowItem != null && nextItem != null) Spacer(Modifier.height(10.dp))
            nextItem?.let {
                Text("Дальше", color = muted, style = MaterialTheme.typography.labelMedium)
                Text(scheduleLine(it), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            // A missing homework list counts as zero via orEmpty. Any entry whose status is not
            // exactly "done" counts as open: statuses done, new, done give 1.
            val openHomeworks = sched?.homeworks.orEmpty().count { it.status != "done" }
            // With zero open homeworks, the line and its spacer are both omitted.
            if (openHomeworks > 0) {
                Spacer(Modifier.height(10.dp))
                Text("📝 Домашних заданий: $openHomeworks", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
private fun LazyItemScope.challengesCard(dash: KidDashboard) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("💪 Челленджи", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // progress is divided by 100, so 40 becomes 0.4 of the bar. A blank exercise_label
            // falls back to the raw exercise value in the label.
            dash.challenges.forEach { c ->
                LabeledProgress(
                    c.progress / 100f,
                    "${c.exercise_label.ifBlank { c.exercise }}: ${c.done} из ${c.target} · +${c.reward_minutes} мин",
                    ok,
                )
            }
        }
    }
}

/** Настроение дня: тап по смайлику сохраняет его (vm.setMood). */
@Composable
private fun LazyItemScope.moodCard(dash: KidDashboard, model: KidViewModel) {
    // The selected mood is taken from dash.mood_today, so the highlight moves only once the
    // dashboard state carries the new value.
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            Text("Как настроение?", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Each tap sends the mood code to setMood. The emoji whose code equals mood_today
                // gets the amberSoft background; the rest stay transparent.
                Taxonomy.moods.forEach { (code, emoji) ->
                    Text(
                        emoji,
                        Modifier
                            .background(if (dash.mood_today == code) amberSoft else Color.Transparent, RoundedCornerShape(12.dp))
                            .clickable { model.setMood(code) }
                            .padding(8.dp),
                        fontSize = 30.sp,
                    )
                }
            }
            // A caption appears only when there is a mood today and its code is found in
            // moodLabels. An unknown code shows no caption and no spacer.
            dash.mood_today?.let { Taxonomy.moodLabels[it] }?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, color = muted, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
private fun LazyItemScope.questionCard(onOpenQuestion: () -> Unit, question: KidQuestionState) {
    // The whole card is the click target for opening the question screen.
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpenQuestion), shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = InfoSoft)) {
        Column(Modifier.padding(18.dp)) {
            Text("💬 Вопрос дня", fontWeight = FontWeight.Bold, color = Info, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(6.dp))
            Text(question.text, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(6.dp))
            // A blank answer shows the prompt to answer; otherwise the child's saved answer is
            // echoed back.
            Text(
                if (question.my_answer.isBlank()) "Ответить →" else "Твой ответ: ${question.my_answer}",
                color = muted, style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun LazyItemScope.menuCard(onOpenWishes: () -> Unit, onOpenChat: () -> Unit, onOpenVictories: () -> Unit) {
    // Modifier.weight comes from this Row's scope and makes the three tiles equal in width.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        MenuTile("💭", "Вишлист", onOpenWishes, Modifier.weight(1f))
        MenuTile("💬", "Чат", onOpenChat, Modifier.weight(1f))
        MenuTile("🏆", "Победы", onOpenVictories, Modifier.weight(1f))
    }
}

@Composable
private fun MenuTile(emoji: String, label: String, onClick: () -> Unit, modifier: Modifier) {
    // The caller's modifier carries the weight, and clickable is appended to it so the whole tile
    // reacts to taps.
    Card(modifier.clickable(onClick = onClick), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(vertical = 14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emoji, fontSize = 26.sp)
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun LazyItemScope.tasksCard(onOpenTasks: () -> Unit, dash: KidDashboard) {
    // The entire card opens the task list. Individual rows have no click handling of their own.
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpenTasks), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("📝 Задания на сегодня", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // When the list is empty, the forEach below draws nothing, so only this line is shown.
            if (dash.tasks.isEmpty()) Text("Сегодня заданий нет", color = muted, style = MaterialTheme.typography.bodyMedium)
            dash.tasks.forEach { t ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(Taxonomy.taskEmoji(t.category), fontSize = 18.sp)
                    Spacer(Modifier.width(10.dp))
                    Text(t.title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    // Known statuses map to icons. A null or any other status shows the reward
                    // instead: status null with 5 points shows "+5".
                    Text(
                        when (t.status) {
                            "approved" -> "✅"
                            "pending" -> "⏳"
                            "rejected" -> "↩️"
                            else -> "+${t.points}"
                        },
                        color = Amber2, fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.goalsCard(onOpenGoals: () -> Unit, dash: KidDashboard) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onOpenGoals), shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("🐷 Копилка", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Same percent convention as the challenges: progress 75 fills three quarters of the
            // bar.
            dash.goals.forEach { g ->
                LabeledProgress(g.progress / 100f, "${g.icon} ${g.title}: ${g.saved} из ${g.target} 🪙", amber)
            }
        }
    }
}

@Composable
private fun LazyItemScope.footerCard(onOpenTasks: () -> Unit, onOpenStore: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Each button takes weight 1f in the row, so the two share the width evenly at 54 dp
        // height.
        Button(onClick = onOpenTasks, modifier = Modifier.weight(1f).height(54.dp), shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Ok)) { DoneButtonLabel() }
        Button(onClick = onOpenStore, modifier = Modifier.weight(1f).height(54.dp), shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Amber)) { ShopButtonLabel() }
    }
}

@Composable
private fun LazyItemScope.footerHint() {
    // Full width together with TextAlign.Center is what centres the hint under the buttons.
    Text(
        "Баллы начисляются, когда родители подтвердят задание",
        Modifier.fillMaxWidth(), color = muted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Holds the dashboard and draws it through a composable invoke operator. The LazyItemScope
 * argument only matches the call site and is never read.
 */
internal class BalanceAndTasksRow(
    private val dashboard: KidDashboard,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // Two equal-weight cards: evergreen for the balance and amber for the approved and pending
        // counts.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Card(Modifier.weight(1f), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = evergreen)) { BalanceCardContent(dashboard) }
            Card(Modifier.weight(1f), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = amber)) { TaskCountsCardContent(dashboard) }
        }
    }
}

/**
 * Same pattern as BalanceAndTasksRow: the scope parameter is ignored, and invoke puts the time
 * summary inside a rounded Card.
 */
internal class KidTimeCardItem(
    private val dashboard: KidDashboard,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
        // A new KidTimeCardContent is built on each composition and invoked right away, so it
        // holds no state between recompositions.
        Card(shape = RoundedCornerShape(20.dp)) { KidTimeCardContent(dashboard)() }
    }
}

/**
 * Renders the screen-time progress, the minutes left and a motivating hint from dashboard.screen
 * and bonus_minutes_today.
 */
internal class KidTimeCardContent(
    private val dashboard: KidDashboard,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(18.dp)) {
            Text("⏱️ Экранное время на сегодня", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(10.dp))
            // The ratio is used / available, with a zero guard for available: 30 of 120 gives
            // 0.25, and available 0 gives 0. The ratio is not clamped here, so 150 of 120 passes
            // 1.25.
            LabeledProgress(
                if (dashboard.screen.available > 0) dashboard.screen.used.toFloat() / dashboard.screen.available else 0f,
                "Использовано ${minutesLabel(dashboard.screen.used)} из ${minutesLabel(dashboard.screen.available)}",
                amber,
            )
            Spacer(Modifier.height(6.dp))
            // The if expression is concatenated as a whole, so the bonus part appears only for
            // positive bonus minutes; with 15 it adds " · +15 бонус за спорт".
            Text(
                "Осталось: ${minutesLabel(dashboard.screen.left)}" +
                    if (dashboard.bonus_minutes_today > 0) " · +${dashboard.bonus_minutes_today} бонус за спорт" else "",
                fontWeight = FontWeight.Bold,
                color = ok,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text("Выполняй задания — время прибавится!", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
    }
}

@Composable
private fun RowScope.DoneButtonLabel() {
    Text("Готово! ✓", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun RowScope.ShopButtonLabel() {
    Text("Магазин 🎁", color = ink, fontWeight = FontWeight.Bold)
}

/* ======================================================================
 *  TASKS  —  задания на день
 * ====================================================================== */

@Composable
fun KidTasksScreen(vm: KidViewModel) {
    // Starts no load of its own and shows whatever vm.dashboard already holds. Only the Error
    // retry calls loadDashboard.
    val state by vm.dashboard.collectAsState()
    vm.feedback?.let {
        // Same keyed-timer pattern as the home screen, but it hides the banner after 2500 ms.
        LaunchedEffect(it) { delay(2500); vm.clearFeedback() }
    }
    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadDashboard() }
        is UiState.Data -> Box(Modifier.fillMaxSize()) {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { tasksHeader() }
                if (s.value.tasks.isEmpty()) item { emptyTasksHint() }
                // Items are keyed by task id, so each remembered submit callback stays with its
                // task when the list changes. The ids must be unique, because LazyColumn rejects
                // duplicate keys.
                items(s.value.tasks.size, key = { s.value.tasks[it].id }) { i ->
                    KidTaskItem(s, vm)(this, i)
                }
                item { tasksFooter() }
            }
            // Drawn after the LazyColumn inside the same Box, so the banner overlays the list at
            // the bottom.
            vm.feedback?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(24.dp)
                    .background(Evergreen, RoundedCornerShape(16.dp)).padding(horizontal = 20.dp, vertical = 14.dp)
                ) { Text(msg, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
            }
        }
    }
}

@Composable
private fun KidTaskCard(task: KidTask, onDone: () -> Unit) {
    Card(shape = RoundedCornerShape(20.dp), elevation = CardDefaults.cardElevation(2.dp)) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(Taxonomy.taskEmoji(task.category), fontSize = 30.sp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(task.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Text("+${task.points} баллов", color = Amber2, fontWeight = FontWeight.Bold)
                }
                when (task.status) {
                    "approved" -> StatusChip("Зачтено ✅", OkSoft, Ok)
                    "rejected" -> StatusChip("Переделай", DangerSoft, Danger)
                    "pending"  -> StatusChip("Ждёт проверки", AmberSoft, Amber2)
                    else -> {}
                }
            }
            // Approved, pending, rejected and any other non-null status hide the button, so a task
            // can only be submitted from the null state.
            if (task.status == null) {
                Spacer(Modifier.height(14.dp))
                Button(onClick = onDone, modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Ok)) {
                    Text("Сделал")
                }
            }
        }
    }
}

@Composable
private fun LazyItemScope.tasksHeader() { TasksHeader() }

@Composable
private fun LazyItemScope.emptyTasksHint() { EmptyTasksState() }

@Composable
private fun LazyItemScope.tasksFooter() { LargeGap80() }

@Composable
private fun LazyItemScope.TasksHeader() {
    Text("Мои задания", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Выполнил — нажми кнопку, родители подтвердят", color = muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.EmptyTasksState() {
    EmptyState("🎈", "Заданий нет", "Сегодня можно отдыхать!")
}

/**
 * Returns an item lambda that reads the task at index from the captured Data state. The index must
 * come from the same tasks list, as the items() call in KidTasksScreen does.
 */
internal fun KidTaskItem(
    state: UiState.Data<KidDashboard>,
    vm: KidViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val task = state.value.tasks[index]
    val onSubmit = remember(vm, task) { { vm.submitTask(task.id) } }
    KidTaskCard(task, onSubmit)
}

@Composable
private fun LazyItemScope.LargeGap80() { Gap(80) }

/* ======================================================================
 *  STORE  —  витрина наград
 * ====================================================================== */

@Composable
fun KidStoreScreen(vm: KidViewModel) {
    // The store has its own state, separate from the dashboard, and is loaded once when the screen
    // enters composition.
    val state by vm.store.collectAsState()
    LaunchedEffect(Unit) { vm.loadStore() }

    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadStore() }
        is UiState.Data -> Box(Modifier.fillMaxSize()) {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { storeHeader(s.value) }
                if (s.value.rewards.isEmpty()) item { emptyStoreHint() }
                // Keyed by reward id for the same reason as the tasks list, and reward ids must be
                // unique too.
                items(s.value.rewards.size, key = { s.value.rewards[it].id }) { i ->
                    KidStoreItem(s, vm)(this, i)
                }
                item { storeFooter() }
            }
            // The banner shows vm.feedback over the list. This screen sets no timer of its own to
            // clear it.
            vm.feedback?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(24.dp)
                    .background(Evergreen, RoundedCornerShape(16.dp)).padding(horizontal = 20.dp, vertical = 14.dp)
                ) { Text(msg, color = Color.White, fontWeight = FontWeight.Bold) }
            }
        }
    }
}

@Composable
private fun KidRewardCard(reward: KidReward, balance: Int, onRedeem: () -> Unit) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(Taxonomy.rewardEmoji(reward.kind), fontSize = 30.sp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(reward.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    if (reward.description.isNotBlank())
                        Text(reward.description, color = Muted, style = MaterialTheme.typography.bodyMedium)
                }
                // The price chip is amber when the reward is affordable and greyed with
                // surfaceVariant and Muted otherwise.
                StatusChip("${reward.cost} 🪙",
                    if (reward.affordable) AmberSoft else MaterialTheme.colorScheme.surfaceVariant,
                    if (reward.affordable) Amber2 else Muted)
            }
            // For cost 120 and balance 80, need is 40 and the text asks for 40 more coins.
            val need = reward.cost - balance
            Spacer(Modifier.height(12.dp))
            // Branch order matters: an already requested reward shows the waiting chip even if it
            // is unaffordable. Only a reward that is both affordable and not yet requested gets
            // the redeem button.
            when {
                reward.requested ->
                    StatusChip("Уже выбрал — ждём родителей ⏳", InfoSoft, Info)
                !reward.affordable ->
                    Text("Ещё $need 🪙 — копи дальше!", color = Muted, style = MaterialTheme.typography.bodyMedium)
                else -> Button(onClick = onRedeem, modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Amber)) { Text("Выбрать") }
            }
        }
    }
}

@Composable
private fun LazyItemScope.storeHeader(store: KidStoreResponse) {
    Text("Магазин наград", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    // The balance shown here comes from the store response, the same value that KidStoreItem
    // passes to each card.
    Text("У тебя ${store.balance} 🪙 — выбирай награду", color = Muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.emptyStoreHint() { EmptyRewardsState() }

@Composable
private fun LazyItemScope.storeFooter() { SectionGap80() }

@Composable
private fun LazyItemScope.EmptyRewardsState() {
    EmptyState("🎁", "Наград пока нет", "Родители скоро добавят!")
}

/**
 * Builds the store item lambda like KidTaskItem. The balance is taken from the same store
 * response, so all cards compare against one value.
 */
internal fun KidStoreItem(
    state: UiState.Data<KidStoreResponse>,
    vm: KidViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val reward = state.value.rewards[index]
    val balance = state.value.balance
    val onRedeem = remember(vm, reward) { { vm.redeem(reward.id) } }
    KidRewardCard(reward, balance, onRedeem)
}

@Composable
private fun LazyItemScope.SectionGap80() { Gap(80) }


/* ======================================================================
 *  GOALS  —  копилка
 * ====================================================================== */

@Composable
fun KidGoalsScreen(vm: KidViewModel) {
    val state by vm.goals.collectAsState()
    // Holds the goal whose contribution dialog is open; null means closed. A plain remember keeps
    // it across recompositions only.
    var contributing by remember { mutableStateOf<KidGoal?>(null) }
    // Loads goals once per entry into composition. The dialog uses the balance from this same
    // response.
    LaunchedEffect(Unit) { vm.loadGoals() }

    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadGoals() }
        is UiState.Data -> {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { goalsHeader(s.value) }
                if (s.value.goals.isEmpty()) item { emptyGoalsHint() }
                // The card hands its own goal back, and assigning it to contributing opens the
                // dialog.
                items(s.value.goals.size, key = { s.value.goals[it].id }) { i ->
                    GoalCard(s.value.goals[i]) { contributing = it }
                }
                item { goalsFooter() }
            }
            // After confirming, contribute is called first and then the dialog is closed.
            // Dismissing only clears contributing.
            contributing?.let { goal ->
                ContributeDialog(goal, s.value.balance, onDismiss = { contributing = null }) { amount ->
                    vm.contribute(goal.id, amount); contributing = null
                }
            }
        }
    }
}

@Composable
private fun ContributeDialog(goal: KidGoal, balance: Int, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // The prefill is the balance capped at 50: balance 30 gives "30", balance 200 gives "50".
    // Because the dialog leaves composition when closed, each reopening computes it anew.
    var amountText by remember { mutableStateOf(minOf(balance, 50).toString()) }
    // Confirm is enabled only when the parsed amount is in 1..balance. Empty text parses to 0, and
    // with a balance of 0 the range is empty, so the button stays disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val amount = amountText.toIntOrNull() ?: 0
            TextButton(onClick = { onConfirm(amountText.toIntOrNull() ?: 0) },
                enabled = amount in 1..balance) { Text("Подарить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Копилка «${goal.title}»", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text("Сколько баллов положить? Доступно: $balance 🪙")
                Spacer(Modifier.height(12.dp))
                // onValueChange keeps only digits and at most 5 characters, so the text always
                // parses to at most 99999 and never overflows Int.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it.filter(Char::isDigit).take(5) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Баллы") },
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // distinct drops the balance chip when it equals 5, 10 or 25: balance 10 gives
                    // chips 5, 10, 25. A chip above the balance fills the field, but confirm then
                    // stays disabled.
                    listOf(5, 10, 25, balance).distinct().forEach { v ->
                        AssistChip(onClick = { amountText = v.toString() }, label = { Text("$v") })
                    }
                }
            }
        },
    )
}

@Composable
private fun LazyItemScope.goalsHeader(goals: KidGoalsResponse) {
    Text("Копилка", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Доступно: ${goals.balance} 🪙 — откладывай на большую мечту", color = Muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.emptyGoalsHint() { EmptyPiggyBankState() }

@Composable
private fun GoalCard(goal: KidGoal, onContribute: (KidGoal) -> Unit) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(goal.icon, fontSize = 30.sp)
                Spacer(Modifier.width(12.dp))
                Text(goal.title, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            }
            Spacer(Modifier.height(12.dp))
            // Uses the same percent-to-fraction convention as the home goals card: progress 20
            // gives 0.2.
            LabeledProgress(goal.progress / 100f, "Накоплено ${goal.saved} из ${goal.target} 🪙", Amber)
            Spacer(Modifier.height(12.dp))
            Button(onClick = { onContribute(goal) }, modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = Evergreen)) {
                AddPointsButtonLabel()
            }
        }
    }
}

@Composable
private fun LazyItemScope.goalsFooter() { MediumGap40() }

@Composable
private fun LazyItemScope.EmptyPiggyBankState() {
    EmptyState("🐷", "Копилок нет", "Попроси родителей завести цель — и начни копить")
}

@Composable
private fun RowScope.AddPointsButtonLabel() {
    Text("Положить баллы 🐷", fontWeight = FontWeight.Bold)
}

@Composable
private fun LazyItemScope.MediumGap40() { Gap(40) }

/* ======================================================================
 *  WEEK  —  недельный отчёт
 * ====================================================================== */

@Composable
fun KidWeekScreen(vm: KidViewModel) {
    // Loads the week once on entry. Each day row is placed by position, since items() gets no key
    // here.
    val state by vm.week.collectAsState()
    LaunchedEffect(Unit) { vm.loadWeek() }
    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadWeek() }
        is UiState.Data -> {
            val days = s.value.days
            LazyColumn(
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { weekHeader() }
                item { weekSummary(days) }
                // The list rows and the summary charts use the same days list in the same order.
                items(days.size) { i -> weekDay(days[i]) }
                item { weekFooter() }
            }
        }
    }
}

/**
 * Index 0 is "Пн" and 6 is "Вс". Out-of-range values are clamped instead of throwing: -1 shows
 * "Пн" and 9 shows "Вс".
 */
private fun weekdayShort(w: Int) =
    listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")[w.coerceIn(0, 6)]

/** Столбчатый график на Canvas.
 *  [values] — высоты столбцов (относительно максимума); [labels] — подписи под столбцами. */
@Composable
fun BarChart(values: List<Int>, labels: List<String>, color: Color) {
    // max is at least 1, so an empty list or all zeros cannot divide by zero. For values 2, 4, 0,
    // max is 4 and the bars get 0.5, 1.0 and 0 of the canvas height.
    val max = (values.maxOrNull() ?: 1).coerceAtLeast(1)
    Row(
        Modifier.fillMaxWidth().height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // labels[i] is read for each value, so labels must be at least as long as values.
        values.forEachIndexed { i, v ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The weighted Box takes the row height left above the label and bottom-aligns the
                // 110 dp canvas within it.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    Canvas(Modifier.fillMaxWidth().height(110.dp)) {
                        // The height scales linearly to the tallest value, and topLeft starts at
                        // size.height - h, so bars grow upward from the bottom.
                        val h = v.toFloat() / max * size.height
                        // A positive value uses the given colour; zero falls back to translucent
                        // light grey with a height of zero.
                        drawRoundRect(
                            color = if (v > 0) color else Color.LightGray.copy(alpha = 0.4f),
                            topLeft = Offset(0f, size.height - h),
                            size = Size(size.width, h),
                            cornerRadius = CornerRadius(8f, 8f),
                        )
                    }
                }
                Text(labels[i], color = Muted, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun LazyItemScope.weekHeader() {
    Text("Моя неделя", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Сколько заработал и сколько экрана", color = Muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.weekSummary(days: List<KidWeekDay>) { KidWeekItem(days)(this) }

@Composable
private fun LazyItemScope.weekDay(day: KidWeekDay) {
    Card(shape = RoundedCornerShape(16.dp)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(weekdayShort(day.weekday), fontWeight = FontWeight.Bold, modifier = Modifier.width(36.dp))
            Text(day.date, color = Muted, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            Text("+${day.earned_points} 🪙 · ${minutesLabel(day.screen_minutes)} · ✅ ${day.tasks_done}",
                style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun LazyItemScope.weekFooter() { ItemGap12() }

/**
 * The Card receives the lambda from KidWeekCardContent as its content, so both charts are drawn
 * inside one card.
 */
internal fun KidWeekItem(days: List<KidWeekDay>): @Composable LazyItemScope.() -> Unit = {
    Card(
        shape = RoundedCornerShape(20.dp),
        content = KidWeekCardContent(days)
    )
}

/**
 * Returns a ColumnScope lambda rather than drawing directly, which lets it be passed straight as
 * Card content.
 */
@Composable
internal fun KidWeekCardContent(days: List<KidWeekDay>): @Composable (ColumnScope.() -> Unit) = {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Заработано за неделю", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(14.dp))
        // Both charts take their labels from the same days, so the points and screen-time bars
        // line up day by day.
        BarChart(
            values = days.map { it.earned_points },
            labels = days.map { weekdayShort(it.weekday) },
            color = amber
        )
        Spacer(Modifier.height(16.dp))
        Text("Экранное время (минуты)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(14.dp))
        BarChart(
            values = days.map { it.screen_minutes },
            labels = days.map { weekdayShort(it.weekday) },
            color = evergreen
        )
    }
}

/**
 * Adds a 12 dp gap at the end of the week list.
 */
@Composable
private fun LazyItemScope.ItemGap12() { Gap(12) }
