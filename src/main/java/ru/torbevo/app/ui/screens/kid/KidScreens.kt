package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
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
import ru.torbevo.app.data.model.KidReward
import ru.torbevo.app.data.model.KidTask
import ru.torbevo.app.data.model.Taxonomy
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.LoadingBox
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
    onOpenExtra: () -> Unit = {},
) {
    val state by vm.dashboard.collectAsState()
    // Runs once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        vm.loadDashboard()
        vm.loadSchedule(true)
    }
    // Живые обновления, пока экран на переднем плане.
    LifecycleResumeEffect(Unit) {
        // startLive runs on every resume, and stopLive runs on pause or when leaving composition.
        // This keeps the two calls paired.
        vm.startLive()
        onPauseOrDispose { vm.stopLive() }
    }
    // прячем всплывашку через ~3 сек
    vm.feedback?.let {
        // A new message restarts the 3-second countdown. The old timer is cancelled, so it cannot
        // clear the newer text early.
        LaunchedEffect(it) {
            delay(3000)
            vm.clearFeedback()
        }
    }

    Box(Modifier.fillMaxSize()) {
        when (val s = state) {
            is UiState.Loading -> LoadingBox("Загружаем твой день…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadDashboard() }
            is UiState.Data -> KidHomeContent(
                vm, s.value, onOpenTasks, onOpenStore, onOpenGoals,
                onOpenQuestion, onOpenWishes, onOpenVictories, onOpenExtra,
            )
        }
        // Declared after the content inside the same Box, so the message is drawn on top of the
        // list.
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
    onOpenExtra: () -> Unit = {},
) {
    val schedState by model.schedule.collectAsState()
    // While the schedule is loading or has failed, sched is null. The now/next card is then
    // hidden, and the rest of the dashboard still shows.
    val sched = (schedState as? UiState.Data)?.value

    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { greetingCard(dash) }
        item { progressCard(dash) }
        item { weekCard(dash) }

        // ===== расписание: что идёт сейчас / что дальше =====
        val nowItem = sched?.now_item
        val nextItem = sched?.next_item
        // The card needs at least one of the two items. Either one alone is enough.
        if (nowItem != null || nextItem != null) {
            item {
                nowNextCard(nowItem, nextItem, sched)
            }
        }

        // The challenges card is skipped when the list is empty. The same applies to goals below.
        if (dash.challenges.isNotEmpty()) item { challengesCard(dash) }
        item { shortcutsCard(dash, model) }
        // A question with blank text is treated like no question.
        dash.question?.takeIf { it.text.isNotBlank() }?.let { item { questionCard(onOpenQuestion, it) } }

        item { menuCard(onOpenWishes, onOpenExtra, onOpenVictories) }
        item { tasksCard(onOpenTasks, dash) }
        if (dash.goals.isNotEmpty()) item { goalsCard(onOpenGoals, dash) }
        item { footerCard(onOpenTasks, onOpenStore) }
        item { footerHint() }
    }
}

/* ======================================================================
 *  TASKS  —  задания на день
 * ====================================================================== */

@Composable
fun KidTasksScreen(vm: KidViewModel) {
    // This screen never starts the first load. It shows whatever state vm.dashboard holds, and
    // only the retry button calls loadDashboard.
    val state by vm.dashboard.collectAsState()
    vm.feedback?.let {
        // Keyed on the message: a new message cancels the previous timer and starts its own
        // 2.5-second one.
        LaunchedEffect(it) { delay(2500); vm.clearFeedback() }
    }
    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadDashboard() }
        is UiState.Data -> Box(Modifier.fillMaxSize()) {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { tasksHeader() }
                if (s.value.tasks.isEmpty()) item { emptyTasksHint() }
                // Keys are task ids, so ids in the list must be unique. A lazy list does not
                // accept duplicate keys.
                items(s.value.tasks.size, key = { s.value.tasks[it].id }) { i ->
                    val t = s.value.tasks[i]
                    KidTaskCard(t) { vm.loadDashboard() }
                }
                item { tasksFooter() }
            }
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
                // An unknown status string shows no chip.
                when (task.status) {
                    "approved" -> StatusChip("Зачтено ✅", OkSoft, Ok)
                    "rejected" -> StatusChip("Переделай", DangerSoft, Danger)
                    "pending"  -> StatusChip("Ждёт проверки", AmberSoft, Amber2)
                    else -> {}
                }
            }
            // The button appears only when there is no status at all. Any status, even one not
            // listed above, hides it.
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

/* ======================================================================
 *  STORE  —  витрина наград
 * ====================================================================== */

@Composable
fun KidStoreScreen(vm: KidViewModel) {
    val state by vm.store.collectAsState()
    LaunchedEffect(Unit) { vm.loadStore() }

    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadStore() }
        is UiState.Data -> Box(Modifier.fillMaxSize()) {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { storeHeader(s.value) }
                if (s.value.rewards.isEmpty()) item { emptyStoreHint() }
                // Reward ids serve as item keys and must be unique within the list.
                items(s.value.rewards.size, key = { s.value.rewards[it].id }) { i ->
                    val r = s.value.rewards[i]
                    // The current balance is passed along so the card can show how many points are
                    // still missing.
                    KidRewardCard(r, s.value.balance) { vm.redeem(r.id) }
                }
                item { storeFooter() }
            }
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
                StatusChip("${reward.cost} 🪙",
                    if (reward.affordable) AmberSoft else MaterialTheme.colorScheme.surfaceVariant,
                    if (reward.affordable) Amber2 else Muted)
            }
            // This is shown only when the affordable flag is false. The flag comes from the reward
            // itself, not from this subtraction. Cost 120 with balance 80 shows "Ещё 40".
            val need = reward.cost - balance
            Spacer(Modifier.height(12.dp))
            // The order matters: an already requested reward shows the waiting chip whatever its
            // affordability, and it never gets the button again.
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


/* ======================================================================
 *  GOALS  —  копилка
 * ====================================================================== */

@Composable
fun KidGoalsScreen(vm: KidViewModel) {
    val state by vm.goals.collectAsState()
    // Holds the goal whose dialog is open; null means closed. Plain remember, so the choice is
    // lost if the activity is recreated.
    var contributing by remember { mutableStateOf<KidGoal?>(null) }
    LaunchedEffect(Unit) { vm.loadGoals() }

    when (val s = state) {
        is UiState.Loading -> LoadingBox()
        is UiState.Error -> ErrorBox(s.message) { vm.loadGoals() }
        is UiState.Data -> {
            LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { goalsHeader(s.value) }
                if (s.value.goals.isEmpty()) item { emptyGoalsHint() }
                items(s.value.goals.size, key = { s.value.goals[it].id }) { i ->
                    GoalCard(s.value.goals[i]) { contributing = it }
                }
                item { goalsFooter() }
            }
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
    // Start at 50 points, or the whole balance if it is smaller. Balance 30 gives "30" and balance
    // 120 gives "50". A balance of 0 gives "0", which keeps the confirm button disabled.
    var amountText by remember { mutableStateOf(minOf(balance, 50).toString()) }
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
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it.filter(Char::isDigit).take(5) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Баллы") },
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // distinct() drops the balance chip when the balance equals 5, 10 or 25. A
                    // chip above the balance still fills the field, but the confirm button then
                    // stays disabled.
                    listOf(5, 10, 25, balance).distinct().forEach { v ->
                        AssistChip(onClick = { amountText = v.toString() }, label = { Text("$v") })
                    }
                }
            }
        },
    )
}

/* ======================================================================
 *  WEEK  —  недельный отчёт
 * ====================================================================== */

@Composable
fun KidWeekScreen(vm: KidViewModel) {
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
                // Days have no keys, so items are matched by position.
                items(days.size) { i -> weekDay(days[i]) }
                item { weekFooter() }
            }
        }
    }
}

/**
 * Out-of-range indices are clamped instead of throwing: 7 gives "Вс" and -1 gives "Пн". Index 0 is
 * Monday.
 */
private fun weekdayShort(w: Int) =
    listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")[w.coerceIn(0, 6)]

/** Столбчатый график на Canvas.
 *  [values] — высоты столбцов (относительно максимума); [labels] — подписи под столбцами. */
@Composable
fun BarChart(values: List<Int>, labels: List<String>, color: Color) {
    // max is at least 1, so the division below never divides by zero, even when the list is empty
    // or all zeros.
    val max = (values.maxOrNull() ?: 1).coerceAtLeast(1)
    Row(
        Modifier.fillMaxWidth().height(120.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        values.forEachIndexed { i, v ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The weighted Box takes the height left above the label. The bar is anchored to
                // its bottom edge.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    Canvas(Modifier.fillMaxWidth().height(110.dp)) {
                        // The bar height is proportional to the largest value. For values [2, 4],
                        // max is 4 and the bars take 50% and 100% of the canvas height.
                        val h = v.toFloat() / max * size.height
                        drawRoundRect(
                            color = if (v > 0) color else Color.LightGray.copy(alpha = 0.4f),
                            topLeft = Offset(0f, size.height - h),
                            size = Size(size.width, h),
                            cornerRadius = CornerRadius(8f, 8f),
                        )
                    }
                }
                // labels must be at least as long as values, or this index goes out of bounds.
                Text(labels[i], color = Muted, fontSize = 11.sp)
            }
        }
    }
}
