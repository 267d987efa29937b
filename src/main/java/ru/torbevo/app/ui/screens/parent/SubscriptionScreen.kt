/*
 * Shows a parent the family's subscription: the current plan and its status, the limits now in
 * force, and a card for every known plan to compare. SubscriptionScreen collects the view model's
 * subscription state, asks for a load on entry, and switches between loading, error-with-retry and
 * content. SubscriptionContent takes plan names, prices and descriptions from the local planMeta
 * table. From the loaded ParentSubscription it uses only the plan key, status, days_left and
 * limits.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torbevo.app.data.model.ParentSubscription
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.theme.amber
import ru.torbevo.app.ui.theme.amber2
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft
import ru.torbevo.app.ui.theme.muted
import ru.torbevo.app.ui.theme.ok

// Название, цена и описание каждого тарифа по его ключу.
private val planMeta = mapOf(
    "free" to Triple("Свободный", "0 ₽", "Попробовать формат: 1 ребёнок, 1 взрослый"),
    "standard" to Triple("Стандарт", "299 ₽/мес", "До 2 детей и 2 взрослых — для небольшой семьи"),
    "premium" to Triple("Премиум", "499 ₽/мес", "До 6 детей и 4 взрослых — большая семья"),
)

@Composable
fun SubscriptionScreen(vm: ParentViewModel, onBack: () -> Unit) {
    // Delegating via collectAsState recomposes the screen each time the view model emits a new
    // subscription state.
    val state by vm.subscription.collectAsState()
    // Keyed on Unit, the load runs once when the screen enters composition, not on every
    // recomposition. Leaving and returning to the screen loads again.
    LaunchedEffect(Unit) { vm.loadSubscription() }

    // Binding to s is needed for the smart casts below, because a delegated property cannot be
    // smart-cast. The error box's retry calls the same loader.
    when (val s = state) {
        is UiState.Loading -> LoadingBox("Читаем тариф…")
        is UiState.Error -> ErrorBox(s.message) { vm.loadSubscription() }
        is UiState.Data -> SubscriptionContent(s.value, onBack)
    }
}

@Composable
private fun SubscriptionContent(sub: ParentSubscription, onBack: () -> Unit) {
    // An unknown plan key falls back to the free entry. The !! cannot fail because "free" is a
    // literal key of planMeta. For example, plan "family" shows "Свободный" and "0 ₽" here, while
    // no comparison card below is marked current.
    val current = planMeta[sub.plan] ?: planMeta["free"]!!
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weighted spacer takes the remaining width, keeping the back button at the start.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("← Назад") }
            Spacer(Modifier.weight(1f))
        }
        Spacer(Modifier.height(4.dp))
        Text("Подписка", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
        Text("Один тариф на всю семью", color = muted, style = MaterialTheme.typography.bodyLarge)

        Spacer(Modifier.height(16.dp))

        // Текущий тариф
        Card(shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = evergreen)) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp),
                horizontalAlignment = Alignment.Start) {
                Text("Твой тариф", color = Color(0xFFB9D4C8), style = MaterialTheme.typography.bodyMedium)
                Text(current.first, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                Text(current.second, color = amber, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(10.dp))
                // The active branch needs days_left as well. An active plan with null days_left,
                // like any unlisted status, falls to else and shows the raw status string, e.g.
                // "active".
                val tail = when {
                    sub.status == "active" && sub.days_left != null -> "Активен, осталось ${sub.days_left} дн."
                    sub.status == "trial" -> "Пробный период"
                    sub.status == "canceled" -> "Отменена — доступ до конца периода"
                    else -> sub.status
                }
                Text(tail, color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodyMedium)
            }
        }

        Spacer(Modifier.height(14.dp))

        // Что входит
        Card(shape = RoundedCornerShape(20.dp)) {
            Column(modifier = Modifier.fillMaxWidth().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start) {
                Text("Лимиты тарифа", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("Полное управление тарифом и оплата — на сайте family-app.example в разделе «Подписка».",
                    color = muted, style = MaterialTheme.typography.bodyMedium)
                // These numbers come from the server's limits, not from planMeta. They can
                // therefore differ from the text on the plan's comparison card.
                Text("Сейчас доступно: до ${sub.limits.kids} детей и ${sub.limits.adults} взрослых",
                    color = evergreen, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(Modifier.height(14.dp))

        // Тарифы для сравнения
        for ((key, meta) in planMeta) {
            // This compares the raw plan key, not the fallback used for the top card. An unknown
            // plan therefore highlights no card here.
            val isCurrent = key == sub.plan
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isCurrent) evergreenSoft
                    else MaterialTheme.colorScheme.surface)) {
                Column(modifier = Modifier.padding(18.dp), horizontalAlignment = Alignment.Start) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(meta.first, modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
                        // Only the matching card gets the badge and the soft background chosen
                        // above.
                        if (isCurrent) {
                            Text("Сейчас", color = ok, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                    Text(meta.second, color = amber2, fontWeight = FontWeight.Bold)
                    Text(meta.third, color = muted, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        // Bottom spacing keeps the last card off the edge when scrolled to the end.
        Spacer(Modifier.height(20.dp))
    }
}
