/*
 * Hosts the whole app as one Compose tree. It builds the shared view models from the application's
 * repository and token store, then reads the stored role. Until that role is known it shows only a
 * loading box. After that, a Scaffold wraps one NavHost that starts at "start" and holds both the
 * parent and kid screens. The role state is passed to the entry and settings routes. It also
 * drives the notification-permission request and whether the kid bottom bar appears. Kid tabs
 * share one back stack rooted at "kid_home", whose state is saved and restored when switching
 * tabs.
 */
package ru.torbevo.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.logic.ChatViewModel
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.components.LoadingBox
import ru.torbevo.app.ui.nav.KidBottomBar
import ru.torbevo.app.ui.theme.TorbevoTheme

/** Единственная активити: показывает TorbevoRoot в теме приложения. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TorbevoApp.get(this) supplies the repo and tokens that every view model factory in
        // TorbevoRoot is built from.
        setContent { TorbevoTheme { TorbevoRoot(TorbevoApp.get(this)) } }
    }
}

/** Корень UI: Scaffold с нижней панелью ребёнка и NavHost со всеми экранами. */
@Composable
fun TorbevoRoot(app: TorbevoApp) {
    val scope = rememberCoroutineScope()
    val nav = rememberNavController()

    // These are created outside NavHost, so they are scoped to the activity rather than to a
    // destination; one instance survives navigation and is shared by every route that receives it.
    val authVm: AuthViewModel = viewModel(factory = AuthViewModel.Factory(app.repo, app.tokens))
    val parentVm: ParentViewModel = viewModel(factory = ParentViewModel.Factory(app.repo, app.tokens))
    val kidVm: KidViewModel = viewModel(factory = KidViewModel.Factory(app.repo, app.tokens))

    // Чаты: у родителя и ребёнка собственные VM, чтобы не делить состояние.
    val parentChatVm: ChatViewModel = viewModel(key = "parent_chat", factory = ChatViewModel.Factory(app.repo, app.tokens, false))
    // The distinct keys are required because both chats use the same ViewModel class; without them
    // viewModel would return the first instance for both, and the kid factory with the true flag
    // would never run.
    val kidChatVm: ChatViewModel = viewModel(key = "kid_chat", factory = ChatViewModel.Factory(app.repo, app.tokens, true))

    // Роль (null — ещё не загружена) определяет показ загрузки и нижнюю панель ребёнка.
    val role = remember { mutableStateOf<Role?>(null) }
    // Reads the stored role once when the root first enters composition; while it stays null the
    // function returns early below.
    LaunchedEffect(Unit) { role.value = app.tokens.role() }

    // POST_NOTIFICATIONS (Android 13+): запрашиваем у авторизованного пользователя
    // (родитель/ребёнок); результат запроса не обрабатываем.
    val notifCtx = LocalContext.current
    val notifPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Keyed on the role value, so the check reruns whenever the role changes, for example from
    // null to KID; null and any other role skip the request.
    LaunchedEffect(role.value) {
        if (role.value == Role.PARENT || role.value == Role.KID) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are
            // never asked.
            if (Build.VERSION.SDK_INT >= 33 &&
                ContextCompat.checkSelfPermission(notifCtx, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    val backStack by nav.currentBackStackEntryAsState()
    // This is null until NavHost sets its first destination; null is not in kidRoutes, so the bar
    // stays hidden then.
    val currentRoute = backStack?.destination?.route

    // The early return comes after all remember calls, so their order stays stable across
    // recompositions, and before Scaffold, so NavHost is not built until the role is known.
    if (role.value == null) {
        LoadingBox("Совёнок просыпается…")
        return
    }

    // Only these five tab routes show the bottom bar; other kid screens such as kid_store or
    // kid_chat render without it.
    val kidRoutes = listOf("kid_home", "kid_tasks", "kid_schedule", "kid_zones", "kid_more")
    val bg = MaterialTheme.colorScheme.background

    // bottomBar — только на экранах ребёнка; контент под ней = innerPadding Scaffold.
    Scaffold(
        bottomBar = {
            if (role.value == Role.KID && currentRoute in kidRoutes) {
                // The "kid_home" fallback is only for the type, since this branch runs only when
                // currentRoute is in kidRoutes and therefore non-null.
                KidBottomBar(currentRoute = currentRoute ?: "kid_home") { route ->
                    nav.navigate(route) {
                        // Going from kid_tasks to kid_zones pops back to kid_home, saving
                        // kid_tasks' state, and leaves kid_home, kid_zones on the stack, so tab
                        // taps never deepen the stack.
                        popUpTo("kid_home") { saveState = true }
                        // Tapping the tab that is already shown does not push a second copy of it.
                        launchSingleTop = true
                        // Returning to a tab restores the state saved when it was popped.
                        restoreState = true
                    }
                }
            }
        },
        containerColor = bg,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) {
        // Every destination's lambda builds its content through a route factory and invokes it
        // with this destination's scope and back stack entry.
        NavHost(navController = nav, startDestination = "start") {

            // === Вход ===
            composable("start") { RoleRedirectRoute(nav, role).invoke(this, it) }
            composable("login") { LoginEntry(authVm, nav, role).invoke(this, it) }
            composable("register") { RegisterContent(authVm, nav, role).invoke(this, it) }
            composable("kid_login") { KidLoginContent(authVm, nav, role).invoke(this, it) }

            // === Родитель ===
            composable("parent") { OverviewContent(parentVm, nav, scope, role).invoke(this, it) }
            // The childId path segment is carried in the back stack entry passed to the route.
            composable("child/{childId}") { ChildDetailRoute(parentVm, nav).invoke(this, it) }
            composable("add_child") { AddChildRoute(parentVm, nav).invoke(this, it) }
            composable("notifications") { NotificationsRoute(parentVm, nav).invoke(this, it) }
            composable("parent_chat") { ChatRoute(parentChatVm, nav).invoke(this, it) }

            // === Ребёнок ===
            composable("kid_home") { KidHomeRoute(kidVm, nav).invoke(this, it) }
            composable("kid_tasks") { KidTasksRoute(kidVm).invoke(this, it) }
            composable("kid_schedule") { KidScheduleRoute(kidVm).invoke(this, it) }
            composable("kid_zones") { KidZonesRoute(kidVm).invoke(this, it) }
            composable("kid_more") { KidMoreEntry(kidVm, nav, scope, role).invoke(this, it) }
            composable("kid_store") { KidStoreEntry(kidVm).invoke(this, it) }
            composable("kid_goals") { KidGoalsEntry(kidVm).invoke(this, it) }
            composable("kid_week") { KidWeekEntry(kidVm).invoke(this, it) }
            composable("kid_challenge") { KidChallengeEntry(kidVm).invoke(this, it) }
            composable("kid_wishes") { KidWishesEntry(kidVm).invoke(this, it) }
            composable("kid_question") { KidQuestionEntry(kidVm).invoke(this, it) }
            composable("kid_victories") { KidVictoriesContent(kidVm).invoke(this, it) }
            composable("kid_chat") { KidChatContent(kidChatVm, nav).invoke(this, it) }
        }
        }
    }
}
