/*
 * Builds the kid-side Compose screens for the wishlist, the daily question and victories, each
 * driven by a `KidViewModel`. Each screen collects one `UiState` stream from the view model and
 * starts its load once when it enters composition. It then shows a loading box, an error box whose
 * retry repeats the load, or a `LazyColumn` assembled from the private item helpers further down.
 * The wishes and question screens also float a feedback bar read from `vm.feedback` and clear it
 * after 2.5 s. Editable text is held at screen level and passed down to the items and the dialog.
 */
package ru.torbevo.app.ui.screens.kid

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import ru.torbevo.app.data.model.KidQuestionResponse
import ru.torbevo.app.data.model.KidWishesResponse
import ru.torbevo.app.data.model.Taxonomy
import ru.torbevo.app.data.model.VictoriesResponse
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.Gap
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.components.SectionTitle
import ru.torbevo.app.ui.components.StatusChip
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.amber2
import ru.torbevo.app.ui.theme.amberSoft
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.ink
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok
import ru.torbevo.app.ui.theme.okSoft

/** Ребёнок: список желаний с диалогом добавления. */
@Composable
fun KidWishesScreen(vm: KidViewModel) {
    // Collected as Compose state, so every new `UiState` emitted by the view model recomposes the
    // whole screen.
    val wishes by vm.wishes.collectAsState()
    // `title` and `note` live here rather than inside the dialog. Cancelling therefore keeps the
    // draft, and it reappears when the dialog is reopened; only a confirmed send clears them.
    var showAdd by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Keyed on `Unit`, so the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.loadWishes() }
    // Keyed on the message text. A new message cancels the pending wait and starts a fresh 2500 ms
    // timer. When `feedback` turns null the effect leaves composition and its coroutine is
    // cancelled.
    vm.feedback?.let { LaunchedEffect(it) { delay(2500); vm.clearFeedback() } }

    // The `Box` lets the feedback bar below overlay the list. Because it is placed after the
    // `when`, it is drawn on top of whichever state is showing.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (val s = wishes) {
            is UiState.Loading -> LoadingBox("Смотрим твой вишлист…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadWishes() }
            is UiState.Data -> LazyColumn(
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Fixed item order: intro, add card, an optional empty-state hint, one card per
                // wish, then the footer. The add card stays visible even when the list is empty.
                item { wishesIntro() }
                item { wishesAddCard { showAdd = true } }
                if (s.value.wishes.isEmpty()) item { emptyWishes() }
                // Items are addressed by index with no key; `wishItem` reads the wish out of `s`
                // itself.
                items(s.value.wishes.size) { i -> wishItem(s, i) }
                item { wishesFooter() }
            }
        }
        // Shown in the loading and error states too, since it sits outside the `when`.
        vm.feedback?.let { FeedbackBar(it, Modifier.align(Alignment.BottomCenter)) }
    }

    if (showAdd) {
        // Declared outside the `Box`, so the dialog's visibility depends only on `showAdd` and not
        // on which `UiState` is current.
        AlertDialog(
            onDismissRequest = { showAdd = false },
            confirmButton = {
                wishConfirmButton(vm, title, note) { showAdd = false; title = ""; note = "" }
            },
            dismissButton = { TextButton(onClick = { showAdd = false }) { wishDismissLabel() } },
            title = { wishDialogTitle() },
            text = {
                Column {
                    // The title is single-line; the note field below may wrap onto several lines.
                    OutlinedTextField(
                        value = title, onValueChange = { title = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { wishTitleLabel() },
                        singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = note, onValueChange = { note = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { wishNoteLabel() },
                    )
                }
            },
        )
    }
}

/** Ежедневный вопрос и история ответов. */
@Composable
fun KidQuestionScreen(vm: KidViewModel) {
    val question by vm.question.collectAsState()
    // Null means the child has not typed anything yet, so the field falls back to the saved
    // answer. It is held here rather than in the item, so the edit survives the card scrolling out
    // of the list.
    var answer by remember { mutableStateOf<String?>(null) }
    // Loads once on entering composition, as on the wishes screen.
    LaunchedEffect(Unit) { vm.loadQuestion() }
    // Uses the same 2500 ms auto-clear of feedback as the wishes screen.
    vm.feedback?.let { LaunchedEffect(it) { delay(2500); vm.clearFeedback() } }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        when (val s = question) {
            is UiState.Loading -> LoadingBox("Читаем вопрос…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadQuestion() }
            is UiState.Data -> LazyColumn(
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { questionIntro() }
                // Passes the screen-held draft down and hands every keystroke back up to it.
                item { questionCard(s.value, vm, answer = answer, onAnswerChange = { answer = it }) }
                // The header and history cards appear only together, and only when there is at
                // least one past answer.
                if (s.value.history.isNotEmpty()) {
                    item { historyHeader() }
                    items(s.value.history.size) { i -> historyItem(s, i) }
                }
                item { questionFooter() }
            }
        }
        // Floats over the list at the bottom in every state.
        vm.feedback?.let { FeedbackBar(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

/** Победы: сводка, скиллы, достижения, настроения. */
@Composable
fun KidVictoriesScreen(vm: KidViewModel) {
    val victories by vm.victories.collectAsState()
    // Unlike the other two screens, this one has no `Box` and no feedback bar; it only loads and
    // renders.
    LaunchedEffect(Unit) { vm.loadVictories() }
    when (val state = victories) {
        is UiState.Loading -> LoadingBox("Собираем победы…")
        is UiState.Error -> ErrorBox(state.message) { vm.loadVictories() }
        is UiState.Data -> {
            // A single snapshot of the response feeds every section below.
            val v = state.value
            LazyColumn(
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { victoriesIntro() }
                // The streak, totals and counters sections always appear once data arrives.
                item { victoriesHeader(v) }
                item { victoriesTotals(v) }
                item { victoriesLevels(v) }
                // Skills and achievements get a card only when their lists are non-empty, and
                // moods only when `moods_count` is above zero.
                if (v.skills.isNotEmpty()) item { victoriesSkills(v) }
                if (v.achievements.isNotEmpty()) item { victoriesAchievements(v) }
                if (v.moods_count > 0) item { victoriesMoods(v) }
                item { victoriesFooter() }
            }
        }
    }
}

@Composable
private fun LazyItemScope.wishesIntro() {
    Text("Мой вишлист", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Предложи свою идею награды — родители решат", color = muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.wishesAddCard(onAdd: () -> Unit) {
    // This button is the only path that opens the add-wish dialog.
    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = amberSoft)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            Text("Есть идея? Расскажи, о чём мечтаешь", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))
            Button(onClick = onAdd, modifier = Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = amber)) { WantButtonLabel() }
        }
    }
}

@Composable
private fun LazyItemScope.emptyWishes() {
    EmptyState("💭", "Идей пока нет", "Добавь первую — родители увидят её")
}

@Composable
private fun LazyItemScope.wishItem(s: UiState.Data<KidWishesResponse>, i: Int) {
    // Reads the wish by index from the list inside the loaded state.
    val w = s.value.wishes[i]
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(w.title, Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                // A wish the parents turned into a reward shows that reward; any other status as is.
                when {
                    // A reward title takes priority over the status. For example, title "Кино"
                    // with cost 50 gives "🎁 Кино · 50 🪙", and a null cost drops the coin part,
                    // giving "🎁 Кино".
                    w.reward_title != null -> StatusChip("🎁 ${w.reward_title}" + (w.reward_cost?.let { " · $it 🪙" } ?: ""), okSoft, ok)
                    // Only "sent" gets a fixed label. Any other status string is shown exactly as
                    // received.
                    w.status == "sent" -> StatusChip("Отправлено ⏳", amberSoft, amber2)
                    else -> StatusChip(w.status, amberSoft, amber2)
                }
            }
            // A blank note renders nothing, so wishes without a reason stay one line tall.
            if (w.note.isNotBlank()) Text(w.note, color = muted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun LazyItemScope.wishesFooter() { Gap(80) }

@Composable
private fun wishConfirmButton(vm: KidViewModel, title: String, note: String, onDone: () -> Unit) {
    // Disabled while the title is blank. Both fields are trimmed before sending, and `onDone` runs
    // straight after the call without waiting for any result.
    TextButton(onClick = { vm.addWish(title.trim(), note.trim()); onDone() }, enabled = title.isNotBlank()) {
        Text("Отправить")
    }
}

@Composable
private fun wishDismissLabel() { Text("Отмена") }

@Composable
private fun wishDialogTitle() { Text("Новая идея ✨", fontWeight = FontWeight.Bold) }

@Composable
private fun wishTitleLabel() { Text("Что хочешь?") }

@Composable
private fun wishNoteLabel() { Text("Почему это важно (необязательно)") }

@Composable
private fun LazyItemScope.questionIntro() {
    Text("Вопрос дня", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Один вопрос для всей семьи — ответь и обсудите дома", color = muted, style = MaterialTheme.typography.bodyMedium)
}

/** [answer] null — ещё ничего не набрано: поле показывает сохранённый ответ. */
@Composable
private fun LazyItemScope.questionCard(
    q: KidQuestionResponse,
    vm: KidViewModel,
    answer: String?,
    onAnswerChange: (String) -> Unit,
) {
    // The field shows the draft if one exists, otherwise the saved answer. For example, saved
    // "кот" with no typing gives "кот"; typing "собака" makes the draft win.
    val text = answer ?: q.my_answer
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            Text("💬 ${q.question}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = text, onValueChange = onAnswerChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Твой ответ") },
            )
            Spacer(Modifier.height(12.dp))
            // Enabled only for non-blank text that differs from the saved answer. The untouched
            // "кот" case is disabled; "собака" is enabled and sends trimmed text.
            Button(onClick = { vm.answerQuestion(text.trim()) }, enabled = text.isNotBlank() && text != q.my_answer,
                modifier = Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = evergreen)) {
                // The label depends only on whether a saved answer exists, not on the current
                // draft.
                Text(if (q.my_answer.isBlank()) "Ответить" else "Изменить ответ", fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun LazyItemScope.historyHeader() { SectionTitle("Прошлые вопросы") }

@Composable
private fun LazyItemScope.historyItem(s: UiState.Data<KidQuestionResponse>, i: Int) {
    // Each history entry is read by index, and its date, question and answer are shown as given.
    val h = s.value.history[i]
    Card(shape = RoundedCornerShape(16.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(h.date, color = muted, style = MaterialTheme.typography.labelMedium)
            Text(h.question, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
            Text(h.answer, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun LazyItemScope.questionFooter() { Gap(80) }

@Composable
private fun LazyItemScope.victoriesIntro() {
    Text("Мои победы", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
    Text("Стрики, челленджи и достижения", color = muted, style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun LazyItemScope.victoriesHeader(v: VictoriesResponse) {
    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = evergreen)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            // Both streak values are rendered in days on the evergreen card, in white for
            // contrast.
            Text("🔥 ${v.streak} дн. подряд", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Text("Рекорд: ${v.streak_record} дн.", color = Color.White, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun LazyItemScope.victoriesTotals(v: VictoriesResponse) {
    // Each card takes `weight(1f)`, so the two stat cards split the row width equally, with 12 dp
    // between them.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        StatCard("${v.tasks_total}", "заданий выполнено", ok, Modifier.weight(1f))
        StatCard("${v.points_earned}", "баллов заработано", amber2, Modifier.weight(1f))
    }
}

@Composable
private fun LazyItemScope.victoriesLevels(v: VictoriesResponse) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The challenge count and the minutes gained share one line, for example "Челленджей:
            // 3 · +45 мин".
            VictoryRow("💪", "Челленджей: ${v.challenges_done} · +${v.challenge_minutes} мин")
            VictoryRow("🐷", "Копилок собрано: ${v.goals_done}")
            VictoryRow("💭", "Идей стало наградами: ${v.wishes_converted}")
        }
    }
}

@Composable
private fun LazyItemScope.victoriesSkills(v: VictoriesResponse) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Навыки", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Each skill's icon comes from `Taxonomy.taskEmoji` applied to its area, followed by
            // its title and level.
            v.skills.forEach { VictoryRow(Taxonomy.taskEmoji(it.area), "${it.title} — уровень ${it.level}") }
        }
    }
}

@Composable
private fun LazyItemScope.victoriesAchievements(v: VictoriesResponse) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Достижения", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The date is appended only when present. For example, "Первая копилка" with date
            // "12.05" becomes "Первая копилка · 12.05", and a null date leaves only the title.
            v.achievements.forEach { VictoryRow("🏅", it.title + (it.date?.let { d -> " · $d" } ?: "")) }
        }
    }
}

@Composable
private fun LazyItemScope.victoriesMoods(v: VictoriesResponse) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(18.dp)) {
            // Reached only when `moods_count` is positive, so the count shown here is at least 1.
            VictoryRow("🙂", "Настроение отмечено: ${v.moods_count} раз")
        }
    }
}

@Composable
private fun LazyItemScope.victoriesFooter() { Gap(40) }

@Composable
private fun RowScope.WantButtonLabel() {
    Text("Хочу! ✨", color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
}

// --- мелкие хелперы ---
@Composable
private fun FeedbackBar(text: String, modifier: Modifier = Modifier) {
    // The first padding is an outer margin outside the rounded background. The second padding sits
    // inside the green pill around the text.
    Box(
        modifier = modifier.padding(24.dp).background(evergreen, RoundedCornerShape(16.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
        contentAlignment = Alignment.TopStart,
    ) { Text(text, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
}

@Composable
private fun StatCard(number: String, label: String, color: Color, modifier: Modifier = Modifier) {
    Card(modifier = modifier, shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(number, color = color, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Text(label, color = muted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun VictoryRow(emoji: String, text: String) {
    // Shared row layout for the victory sections: a fixed-size emoji, a 10 dp gap, then the text.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}
