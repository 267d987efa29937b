package ru.torbevo.app.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import ru.torbevo.app.ui.theme.evergreen
import ru.torbevo.app.ui.theme.evergreenSoft

/** The child's tabs, in the order of TorbevoRoot's kidRoutes. */
private val kidTabs: List<Triple<String, String, ImageVector>> = listOf(
    Triple("kid_home", "Главная", Icons.Filled.Home),
    Triple("kid_tasks", "Задания", Icons.Filled.TaskAlt),
    Triple("kid_schedule", "Расписание", Icons.Filled.CalendarMonth),
    Triple("kid_zones", "Зоны", Icons.Filled.Place),
    Triple("kid_more", "Ещё", Icons.Filled.MoreHoriz),
)

/** The child's bottom bar: a tap on a tab hands its route to onNavigate. */
@Composable
fun KidBottomBar(currentRoute: String, onNavigate: (String) -> Unit) {
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        kidTabs.forEach { (route, label, icon) ->
            NavigationBarItem(
                selected = currentRoute == route,
                onClick = { onNavigate(route) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label, maxLines = 1, softWrap = false, style = MaterialTheme.typography.labelSmall) },
                colors = NavigationBarItemDefaults.colors(selectedIconColor = evergreen, selectedTextColor = evergreen, indicatorColor = evergreenSoft),
            )
        }
    }
}
