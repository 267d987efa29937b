package ru.torbevo.app.ui.screens.kid

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import ru.torbevo.app.data.model.KidChallenge
import ru.torbevo.app.data.model.KidHomeworkItem
import ru.torbevo.app.data.model.KidScheduleResponse
import ru.torbevo.app.data.model.KidTestItem
import ru.torbevo.app.data.model.KidZoneEventItem
import ru.torbevo.app.data.model.KidZoneItem
import ru.torbevo.app.data.model.KidZonesResponse
import ru.torbevo.app.data.model.ScheduleRow
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.RepCounter
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.Gap
import ru.torbevo.app.ui.components.LabeledProgress
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.components.SectionTitle
import ru.torbevo.app.ui.components.StatusChip
import ru.torbevo.app.ui.theme.Info
import ru.torbevo.app.ui.theme.InfoSoft
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.amber2
import ru.torbevo.app.ui.theme.amberSoft
import ru.torbevo.app.ui.theme.danger
import ru.torbevo.app.ui.theme.dangerSoft
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok
import ru.torbevo.app.ui.theme.okSoft
import ru.torbevo.app.ui.theme.parseColor

/* ======================================================================
 *  SCHEDULE  —  уроки, кружки, домашка, контрольные
 * ====================================================================== */

@Composable
fun KidScheduleScreen(vm: KidViewModel) {
    val state by vm.schedule.collectAsState()
    LaunchedEffect(Unit) { vm.loadSchedule() }
    vm.feedback?.let { LaunchedEffect(it) { delay(2500); vm.clearFeedback() } }

    Box(Modifier.fillMaxSize()) {
        when (val s = state) {
            is UiState.Loading -> LoadingBox("Открываем расписание…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadSchedule() }
            is UiState.Data -> {
                // Today's chip is chosen first; a silent reload keeps the day the child picked.
                val selectedDay = remember { mutableIntStateOf(s.value.today_weekday) }
                val day = s.value.week.firstOrNull { it.weekday == selectedDay.intValue }
                val rows = day?.lessons.orEmpty() + day?.activities.orEmpty()
                val homeworks = s.value.homeworks
                LazyColumn(
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item(content = KidScheduleHeader.content)
                    item { KidScheduleWeekdays(s.value, selectedDay) }
                    item(content = KidScheduleLessonsTitle.content)
                    if (rows.isEmpty()) item { KidScheduleEmptyState(s.value, selectedDay) }
                    items(rows.size) { i -> ScheduleRowCard(rows[i]) }
                    item(content = KidScheduleHomeworkTitle.content)
                    if (homeworks.isEmpty()) item(content = KidScheduleNoHomework.content)
                    items(homeworks.size, key = { homeworks[it].id }) { i ->
                        val hw = homeworks[i]
                        HomeworkCard(hw) { status -> vm.markHomework(hw.id, status) }
                    }
                    if (s.value.tests.isNotEmpty()) {
                        item(content = KidScheduleTestsTitle.content)
                        items(s.value.tests.size) { i -> TestCard(s.value.tests[i]) }
                    }
                    item(content = KidScheduleFooter.content)
                }
            }
        }
        vm.feedback?.let { FeedbackMessage(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

@Composable
private fun ScheduleRowCard(row: ScheduleRow) {
    Card(shape = RoundedCornerShape(16.dp)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.width(6.dp).height(40.dp).background(parseColor(row.color), RoundedCornerShape(3.dp)))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // Lessons name a subject and a room, activities a title and a place.
                val lesson = row.kind == "lesson"
                Text(
                    (if (lesson) "📘 " else "🎯 ") + (row.subject ?: row.title ?: ""),
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                )
                val where = if (lesson) row.room.takeIf { it.isNotBlank() }?.let { "Каб. $it" } else row.place
                if (!where.isNullOrBlank()) Text(where, color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            Text(row.time_start + (row.time_end?.let { "–$it" } ?: ""), color = muted, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun HomeworkCard(hw: KidHomeworkItem, onStatus: (String) -> Unit) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(hw.subject, color = muted, style = MaterialTheme.typography.labelLarge)
                    Text(hw.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Сдать: ${dateLabel(hw.due_date)}", color = if (hw.overdue) danger else muted,
                        style = MaterialTheme.typography.bodyMedium)
                }
                when {
                    hw.status == "done" -> StatusChip("Готово", okSoft, ok)
                    hw.status == "doing" -> StatusChip("В работе", amberSoft, amber2)
                    hw.overdue -> StatusChip("Просрочено", dangerSoft, danger)
                }
            }
            // Done homework keeps no buttons; "doing" keeps only the way to finish it.
            if (hw.status != "done") {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (hw.status != "doing") {
                        OutlinedButton(
                            onClick = { onStatus("doing") },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(14.dp),
                            content = HomeworkDoingLabel.content,
                        )
                    }
                    Button(
                        onClick = { onStatus("done") },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = ok),
                        content = HomeworkDoneLabel.content,
                    )
                }
            }
        }
    }
}

@Composable
private fun TestCard(test: KidTestItem) {
    Card(shape = RoundedCornerShape(20.dp)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("📝", fontSize = 26.sp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(test.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("${test.subject} · ${dateLabel(test.test_date)}", color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            when (test.days_left) {
                0 -> StatusChip("Сегодня", dangerSoft, danger)
                1 -> StatusChip("Завтра", amberSoft, amber2)
                else -> StatusChip("Через ${test.days_left} дн.", InfoSoft, Info)
            }
        }
    }
}

/** "2025-03-14" → "14.03"; anything else is shown as it came. */
private fun dateLabel(date: String): String =
    runCatching { LocalDate.parse(date).format(DateTimeFormatter.ofPattern("dd.MM")) }.getOrDefault(date)

@Composable
private fun FeedbackMessage(text: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.padding(24.dp).background(evergreen, RoundedCornerShape(16.dp))
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) { Text(text, color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center) }
}

// Row of weekday chips; tapping one selects it, the selected day and today are highlighted.
@Composable
internal fun LazyItemScope.KidScheduleWeekdays(
    response: KidScheduleResponse,
    selectedDay: MutableIntState,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The list position is the day number, so selectedDay and today_weekday must both count
        // from 0 in this same order; a value outside 0..6 highlights no chip.
        listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс").forEachIndexed { index: Int, label: String ->
                val selected: Boolean = index == selectedDay.intValue
                val today: Boolean = index == response.today_weekday
                Box(
                    modifier = Modifier.weight(1f).background(
                        when {
                            // Selected is checked first, so a chip that is both selected and today
                            // shows the selected colour.
                            selected -> evergreen
                            today -> evergreenSoft
                            else -> MaterialTheme.colorScheme.surfaceVariant
                        },
                        RoundedCornerShape(12.dp)
                    ).clickable(onClick = {
                        selectedDay.intValue = index
                    }).padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        fontWeight = if (selected || today) FontWeight.Bold else FontWeight.Normal,
                        color = when {
                            // The text colour follows the same order as the background, so white
                            // text stays on the evergreen fill and evergreen text on the soft
                            // fill.
                            selected -> Color.White
                            today -> evergreen
                            else -> muted
                        },
                    )
                }
        }
    }
}

// Shown when the selected day has no lessons or activities.
@Composable
internal fun LazyItemScope.KidScheduleEmptyState(
    response: KidScheduleResponse,
    selectedDay: MutableIntState,
) {
    // The message depends on whether the viewed day is today, using the same day numbering as the
    // chip row.
    EmptyState(
        "🎈",
        "Занятий нет",
        if (selectedDay.intValue == response.today_weekday) "Сегодня свободно!" else "Этот день свободен",
    )
}

internal object KidScheduleHeader {
        /**
         * Held in an object, so one lambda instance is reused across recompositions. The explicit
         * fontWeight overrides the weight from headlineMedium.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Моё расписание", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
            Text(text = "Уроки, кружки, домашка и контрольные", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
}

internal object KidScheduleLessonsTitle {
        /**
         * The LazyItemScope receiver means this can only be invoked where a lazy list item scope
         * exists.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Занятия", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}

internal object KidScheduleHomeworkTitle {
        /**
         * Styled like KidScheduleLessonsTitle.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Домашние задания", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}

internal object KidScheduleNoHomework {
        /**
         * Fixed empty-state item. It takes no data, so one shared instance suffices.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            EmptyState(emoji = "🎉", title = "Домашки нет", message = "Можно отдыхать или сделать задание за баллы")
        }
}

internal object HomeworkDoingLabel {
        /**
         * The RowScope receiver fits any slot taking RowScope content, such as a Button's.
         */
        val content: @Composable RowScope.() -> Unit = {
            Text(text = "💪 Делаю", fontWeight = FontWeight.Bold)
        }
}

internal object HomeworkDoneLabel {
        /**
         * Counterpart to HomeworkDoingLabel. With no style given, Text falls back to LocalTextStyle.
         */
        val content: @Composable RowScope.() -> Unit = {
            Text(text = "✅ Сделано", fontWeight = FontWeight.Bold)
        }
}

internal object KidScheduleTestsTitle {
        /**
         * Styled like KidScheduleLessonsTitle and KidScheduleHomeworkTitle, so all section titles
         * look alike.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Контрольные", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
}

internal object KidScheduleFooter {
        /**
         * Like KidMoreFooter, but renders Gap(80) with no other content.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Gap(80)
        }
}

/* ======================================================================
 *  ZONES  —  где я, отметки, маршрут
 * ====================================================================== */

@Composable
fun KidZonesScreen(vm: KidViewModel) {
    val state by vm.zones.collectAsState()
    val context = LocalContext.current
    // The answer needs no handling here: the place is sent on the next tap, once access is granted.
    val locLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }
    LaunchedEffect(Unit) {
        vm.loadZones()
        // The phone's charge is reported once each time the screen opens.
        val battery = (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (battery != null && battery in 0..100) vm.reportBattery(battery)
    }
    vm.feedback?.let { LaunchedEffect(it) { delay(3000); vm.clearFeedback() } }

    Box(Modifier.fillMaxSize()) {
        when (val s = state) {
            is UiState.Loading -> LoadingBox("Ищем, где ты…")
            is UiState.Error -> ErrorBox(s.message) { vm.loadZones() }
            is UiState.Data -> {
                val z = s.value
                // Today's route, or the last places when there is none yet today.
                val route = z.today_route.ifEmpty { z.history }
                LazyColumn(
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        Text(text = "Мои места", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
                        Text(text = "Где ты и куда ходишь сегодня", style = MaterialTheme.typography.bodyMedium, color = muted)
                    }
                    item { CurrentPlaceCard(z, context, vm, locLauncher)(this) }
                    val device = z.device
                    if (device?.battery != null) item {
                        Text("🔋 Заряд телефона: ${device.battery}%" + if (device.charging == true) " ⚡" else "",
                            color = muted, style = MaterialTheme.typography.bodyMedium)
                    }
                    item { SectionTitle("Отметиться") }
                    if (z.zones.isEmpty()) item { EmptyState("🗺️", "Зон пока нет", "Родители добавят дом, школу и кружки") }
                    items(z.zones.size, key = { z.zones[it].id }) { i ->
                        val zone = z.zones[i]
                        ZoneCard(zone) { vm.zoneCheckin(zone.id) }
                    }
                    item { SectionTitle(if (z.today_route.isNotEmpty()) "Маршрут сегодня" else "Последние места") }
                    if (route.isEmpty()) item { EmptyState("🚶 Отметок ещё не было") }
                    items(route.size) { i -> RouteRow(route[i]) }
                    item { Gap(80) }
                }
            }
        }
        vm.feedback?.let { FeedbackMessage(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

@Composable
private fun ZoneCard(zone: KidZoneItem, onCheckin: () -> Unit) {
    Card(shape = RoundedCornerShape(18.dp)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(zoneEmoji(zone.kind), fontSize = 26.sp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(zone.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                if (zone.address.isNotBlank()) Text(zone.address, color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            OutlinedButton(onClick = onCheckin, shape = RoundedCornerShape(12.dp)) { Text("Я здесь") }
        }
    }
}

@Composable
private fun RouteRow(event: KidZoneEventItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(event.time ?: "", Modifier.width(52.dp), color = muted, fontWeight = FontWeight.Bold)
        Text(
            when (event.kind) {
                "entered" -> "➡️ Пришёл: ${event.zone}"
                "left" -> "⬅️ Ушёл: ${event.zone}"
                else -> "📍 Отметился: ${event.zone}"
            },
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Emoji of a zone's kind; unknown kinds get a pin. */
private fun zoneEmoji(kind: String): String = when (kind) {
    "home" -> "🏠"
    "school" -> "🏫"
    "sport" -> "⚽"
    "club" -> "🎨"
    else -> "📍"
}

/**
 * The newest last known position (latitude to longitude) of the fine (GPS) or coarse (network)
 * provider; null when neither knows one. A provider that the granted access does not cover is
 * skipped.
 */
@SuppressLint("MissingPermission")
private fun fetchLastLocation(context: Context): Pair<Double, Double>? {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    val loc = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time } ?: return null
    return loc.latitude to loc.longitude
}

private class CurrentPlaceCard(
    private val s: KidZonesResponse,
    private val context: Context,
    private val vm: KidViewModel,
    private val locLauncher: ManagedActivityResultLauncher<Array<String>,
        Map<String, Boolean>>,
) {

    /**
     * Renders the "where am I" card: the current zone (or a prompt) and the send-location button.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        // A non-null current_zone switches the whole card to the in-zone look: evergreen
        // background and light text.
        val inZone = s.current_zone != null
        val cardShape = RoundedCornerShape(20.dp)

        val cardContainerColor =
            if (inZone) evergreen else MaterialTheme.colorScheme.surfaceVariant

        // Light green label tint, used only on the evergreen in-zone background.
        val inZoneDescColor = Color(0xFFB9D4C8)

        // Color.Unspecified lets the text take the card's default content color when the child is
        // not in a zone.
        val cardTextColor: Color =
            if (inZone) Color.White else Color.Unspecified

        Card(
            shape = cardShape,
            colors = CardDefaults.cardColors(containerColor = cardContainerColor),
            content = {
                Column(
                    modifier = Modifier
                        .padding(18.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        if (s.current_zone != null) {
                            Text("📍 Ты сейчас здесь", color = inZoneDescColor,
                                fontWeight = FontWeight.Bold)
                            // The null check just above is what makes reading kind and name of
                            // current_zone valid here.
                            Text(zoneEmoji(s.current_zone.kind) + " " + s.current_zone.name,
                                color = cardTextColor,
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.headlineMedium)
                        } else {
                            // No zone yet: the texts invite the child to mark a zone or send the
                            // location with the button below.
                            Text("Пока не ясно, где ты", fontWeight = FontWeight.Bold)
                            Text("Отметь зону вручную или отправь место",
                                color = muted,
                                style = MaterialTheme.typography.bodyMedium)
                        }

                        Spacer(Modifier.height(12.dp))

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                            content = {
                                Button(
                                    onClick = {
                                        val hasFine = ContextCompat
                                            .checkSelfPermission(
                                                context,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                            ) == PackageManager.PERMISSION_GRANTED
                                        val hasCoarse = ContextCompat
                                            .checkSelfPermission(
                                                context,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                            ) == PackageManager.PERMISSION_GRANTED
                                        // Either precise or approximate access is enough to send the location
                                        if (!hasFine && !hasCoarse) {
                                            // Asks for both permissions so the user can grant
                                            // either precise or approximate access. This click
                                            // then ends without sending anything; the location
                                            // goes out only on a tap made after access is granted.
                                            locLauncher.launch(arrayOf(
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                            ))
                                            // Leaves only the onClick lambda, so the card keeps
                                            // rendering and the button stays usable.
                                            return@Button
                                        }
                                        val loc = fetchLastLocation(context)
                                        if (loc != null) {
                                            // The pair's two values are passed to the view model
                                            // in the order they come back.
                                            vm.sendLocation(loc.first, loc.second)
                                        } else {
                                            // A null location sends nothing to the server; the
                                            // user is told to turn on geolocation instead.
                                            vm.showFeedback(
                                                "Не удалось определить место — включи геолокацию"
                                            )
                                        }
                                    },
                                    modifier = Modifier.weight(1f).height(50.dp),
                                    shape = RoundedCornerShape(14.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = amber),
                                    content = {
                                        Text("Отправить место")
                                    },
                                )
                            },
                        )
                    },
                )
            },
        )
    }
}

/* ======================================================================
 *  MORE  —  всё, что не поместилось в нижнюю панель
 * ====================================================================== */

@Composable
fun KidMoreScreen(
    vm: KidViewModel,
    onOpenStore: () -> Unit,
    onOpenGoals: () -> Unit,
    onOpenWeek: () -> Unit,
    onOpenChallenge: () -> Unit,
    onOpenWishes: () -> Unit,
    onOpenQuestion: () -> Unit,
    onOpenVictories: () -> Unit,
    onOpenChat: () -> Unit,
    onLogout: () -> Unit,
) {
    val rows: List<LazyListContent> = listOf(
        KidMoreStoreItem(onOpenStore),
        KidMoreGoalsItem(onOpenGoals),
        KidMoreWeekItem(onOpenWeek),
        KidMoreChallengeItem(onOpenChallenge),
        KidMoreWishesItem(onOpenWishes),
        KidMoreQuestionItem(onOpenQuestion),
        KidMoreVictoriesItem(onOpenVictories),
        KidMoreChatItem(onOpenChat),
    )
    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = KidMoreHeader.content)
        rows.forEach { row -> item { with(row) { Content() } } }
        item { KidMoreRow("🚪", "Выйти", "Сменить аккаунт на этом телефоне", onLogout) }
        item(content = KidMoreFooter.content)
    }
}

/** A row of a lazy list that draws itself inside its item. */
internal interface LazyListContent {
    @Composable
    fun LazyItemScope.Content()
}

/** One tappable row of the "more" menu: emoji, title, a muted line below it and an arrow. */
@Composable
private fun KidMoreRow(emoji: String, title: String, subtitle: String, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(18.dp)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(emoji, fontSize = 26.sp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = muted, style = MaterialTheme.typography.bodyMedium)
            }
            Text("›", color = muted, fontSize = 24.sp)
        }
    }
}

/**
 * More — store reward item.
 */
internal class KidMoreStoreItem(
    private val onOpenStore: () -> Unit,
) : LazyListContent {
    /**
     * Extension on LazyItemScope, so this can only be called from inside a lazy list item.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "🎁",
            "Магазин наград",
            "Обменяй баллы на награду",
            onOpenStore,
        )
    }
}

/**
 * More — piggy bank (goals) item.
 */
internal class KidMoreGoalsItem(
    private val onOpenGoals: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Arguments are positional, and all three texts are Strings, so swapping them would still
        // compile.
        KidMoreRow(
            "🐷",
            "Копилка",
            "Откладывай на большую мечту",
            onOpenGoals,
        )
    }
}

/**
 * More — «Моя неделя» item.
 */
internal class KidMoreWeekItem(
    private val onOpenWeek: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Text is inline Russian, not a resource, so translating this row means editing this call.
        KidMoreRow(
            "📊",
            "Моя неделя",
            "Сколько заработал и сколько экрана",
            onOpenWeek,
        )
    }
}

/**
 * More item for sport challenges.
 */
internal class KidMoreChallengeItem(
    private val onOpenChallenge: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "💪",
            "Спорт-челленджи",
            "Бонусные минуты за движение",
            onOpenChallenge,
        )
    }
}

/**
 * More — wishlist item.
 */
internal class KidMoreWishesItem(
    private val onOpenWishes: () -> Unit,
) : LazyListContent {
    /**
     * The tap callback is passed through unchanged, so the caller decides what opening wishes
     * does.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "💭",
            "Мой вишлист",
            "Предложить свою идею награды",
            onOpenWishes,
        )
    }
}

/**
 * More — daily question item.
 */
internal class KidMoreQuestionItem(
    private val onOpenQuestion: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // Shares its icon with KidMoreChatItem, so only the title and subtitle tell the two rows
        // apart.
        KidMoreRow(
            "💬",
            "Вопрос дня",
            "Один вопрос для всей семьи",
            onOpenQuestion,
        )
    }
}

/**
 * More — streak / challenges / achievements item.
 */
internal class KidMoreVictoriesItem(
    private val onOpenVictories: () -> Unit,
) : LazyListContent {
    @Composable
    override fun LazyItemScope.Content() {
        // One callback serves streaks, challenges and achievements alike.
        KidMoreRow(
            "🏆",
            "Мои победы",
            "Стрики, челленджи и достижения",
            onOpenVictories,
        )
    }
}

/**
 * More chat item.
 */
internal class KidMoreChatItem(
    private val onOpenChat: () -> Unit,
) : LazyListContent {
    /**
     * Same icon as KidMoreQuestionItem, so keep this title distinct.
     */
    @Composable
    override fun LazyItemScope.Content() {
        KidMoreRow(
            "💬",
            "Чат с родителем",
            "Написать, спросить, рассказать",
            onOpenChat,
        )
    }
}

internal object KidMoreHeader {
        /**
         * This is the same two-line header as KidScheduleHeader. The explicit fontWeight overrides
         * the style's weight, and the subtitle uses the muted colour.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Text(text = "Ещё", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
            Text(text = "Всё, что не поместилось внизу", style = MaterialTheme.typography.bodyMedium, color = muted)
        }
}

internal object KidMoreFooter {
        /**
         * This item renders only Gap(40) and has no content of its own.
         */
        val content: @Composable LazyItemScope.() -> Unit = {
            Gap(40)
        }
}

/* ======================================================================
 *  CHALLENGE  —  спорт-челленджи со счётчиком по акселерометру
 * ====================================================================== */

@Composable
fun KidChallengeScreen(vm: KidViewModel) {
    val state by vm.dashboard.collectAsState()
    // The chosen challenge is kept by id, so a reload of the dashboard keeps it open.
    var chosenId by remember { mutableStateOf<Int?>(null) }
    LaunchedEffect(Unit) { vm.loadDashboard() }
    vm.feedback?.let { LaunchedEffect(it) { delay(2500); vm.clearFeedback() } }

    Box(Modifier.fillMaxSize()) {
        when (val s = state) {
            is UiState.Loading -> LoadingBox()
            is UiState.Error -> ErrorBox(s.message) { vm.loadDashboard() }
            is UiState.Data -> {
                val list = s.value.challenges
                LazyColumn(
                    contentPadding = PaddingValues(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    item {
                        Text(text = "Спорт-челленджи", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.ExtraBold)
                        Text(text = "Двигайся — телефон посчитает, а ты получишь минуты", style = MaterialTheme.typography.bodyMedium, color = muted)
                    }
                    if (list.isEmpty()) item { EmptyState("🏃", "Челленджей пока нет", "Попроси родителей придумать") }
                    items(list.size, key = { list[it].id }) { i ->
                        ChallengeCard(list[i], list[i].id == chosenId) { chosenId = list[i].id }
                    }
                    list.firstOrNull { it.id == chosenId }?.let { c -> item { RepCounterCard(c, vm) } }
                    item { Gap(80) }
                }
            }
        }
        vm.feedback?.let { FeedbackMessage(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

@Composable
private fun ChallengeCard(c: KidChallenge, chosen: Boolean, onChoose: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onChoose),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (chosen) evergreenSoft else MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(c.exercise_label.ifBlank { c.exercise }, Modifier.weight(1f), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium)
                StatusChip("+${c.reward_minutes} мин", amberSoft, amber2)
            }
            Spacer(Modifier.height(10.dp))
            LabeledProgress(c.progress / 100f, "${c.done} из ${c.target}", evergreen)
        }
    }
}

@Composable
private fun RepCounterCard(c: KidChallenge, vm: KidViewModel) {
    val context = LocalContext.current
    // Each sent round starts a fresh counter from zero.
    var round by remember(c.id) { mutableIntStateOf(0) }
    val counter = remember(c.id, round) { RepCounter(context, c.exercise) }
    var count by remember(counter) { mutableIntStateOf(0) }
    var running by remember(counter) { mutableStateOf(false) }
    DisposableEffect(counter) {
        counter.onCount = { count = it }
        onDispose { counter.stop() }
    }
    // The plank counts seconds held still, the other exercises count repetitions.
    val plank = c.exercise == "plank"

    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = evergreenSoft)) {
        Column(Modifier.fillMaxWidth().padding(18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(c.exercise_label.ifBlank { c.exercise }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            if (!counter.isSensorAvailable()) {
                Spacer(Modifier.height(8.dp))
                Text("На этом телефоне нет датчика движения — посчитать не получится 😕",
                    color = muted, textAlign = TextAlign.Center)
                return@Column
            }
            Text("$count", color = evergreen, fontSize = 56.sp, fontWeight = FontWeight.ExtraBold)
            Text(if (plank) "секунд в планке" else "повторений", color = muted)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Button(
                    onClick = { if (running) counter.stop() else counter.start(); running = !running },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = evergreen),
                ) { Text(if (running) "Стоп" else "Старт") }
                Button(
                    onClick = { counter.stop(); vm.challengeReps(c.id, counter.count()); round++ },
                    modifier = Modifier.weight(1f),
                    enabled = count > 0,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = amber),
                ) { Text("Отправить") }
            }
        }
    }
}
