package ru.torbevo.app.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.app.ui.components.EmptyState
import ru.torbevo.app.ui.components.ErrorBox
import ru.torbevo.app.ui.components.Gap
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.screens.parent.relTime
import ru.torbevo.app.ui.theme.Evergreen
import ru.torbevo.app.ui.theme.Muted
import ru.torbevo.app.ui.theme.faint

/** Уведомления семьи: список, «Прочитать все», обновление раз в 8 с, пока экран открыт. */
@Composable
fun NotificationsScreen(vm: ParentViewModel, onBack: () -> Unit) {
    val state by vm.notifications.collectAsState()
    LaunchedEffect(Unit) { vm.loadNotifications() }
    LifecycleResumeEffect(Unit) {
        vm.startNotificationsLive()
        onPauseOrDispose { vm.stopNotificationsLive() }
    }
    Column {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = NotificationsBackIcon)
            Text("Уведомления", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // После «прочитать все» список перечитывается, обзор обновляет сама модель.
            TextButton(onClick = { vm.readAllNotifications { vm.loadNotifications() } }, content = NotificationsReadAllText)
        }
        when (val st = state) {
            is UiState.Loading -> LoadingBox()
            is UiState.Error -> ErrorBox(st.message) { vm.loadNotifications() }
            is UiState.Data -> if (st.value.isEmpty()) EmptyState("🔔", "Уведомлений пока нет") else LazyColumn(
                contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(st.value.size, key = { st.value[it].id }) { i ->
                    val n = st.value[i]
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(9.dp)) {
                        Box(Modifier.padding(top = 6.dp).size(8.dp).background(if (n.is_read) faint else Evergreen, CircleShape))
                        Column {
                            Text(n.title, fontWeight = if (n.is_read) FontWeight.Normal else FontWeight.Bold)
                            if (n.body.isNotBlank()) Text(n.body, style = MaterialTheme.typography.bodySmall)
                            Text("${n.child_name ?: ""} ${relTime(n.created_at, System.currentTimeMillis())}".trim(), color = Muted, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
                item(content = NotificationsGap)
            }
        }
    }
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the description labels it for screen
 * readers.
 */
internal val NotificationsBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Назад",
        tint = Evergreen
    )
}

/**
 * The RowScope receiver lets this fill a row-based content slot directly.
 */
internal val NotificationsReadAllText: @Composable RowScope.() -> Unit = {
    Text(
        text = "Прочитать все",
        color = Evergreen
    )
}

/**
 * The LazyItemScope receiver lets this serve directly as a lazy-list item body.
 */
internal val NotificationsGap: @Composable LazyItemScope.() -> Unit = {
    Gap(h = 24)
}
