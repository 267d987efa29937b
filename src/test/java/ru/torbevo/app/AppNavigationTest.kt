package ru.torbevo.app

import android.Manifest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.torbevo.app.data.api.Role
import ru.torbevo.stub.Msg
import java.time.Instant

/** The app's navigation started from MainActivity against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h3000dp") // every list item on screen: no scrolling
class AppNavigationTest : StubTest() {
    // Effects run on a queued test dispatcher, as they run on the main thread in the app: with the
    // default unconfined one, a logout coroutine would navigate from DataStore's thread.
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val login = "Вход для родителей"
    private val overview = "Совёнок"
    private val kidHome = "Привет, Маша! 👋"
    private val home = tab("Главная")
    private val more = tab("Ещё")

    /** Starts MainActivity; tokens stored before (signIn) are the stored role. */
    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }
    @After fun close() = scenario.close()

    /** A bottom-bar tab shown as selected: the kid route is current. */
    private fun tab(label: String) = hasText(label) and isSelected()
    private fun waitFor(text: String) = waitFor(hasText(text))
    private fun waitFor(matcher: SemanticsMatcher) = rule.waitUntilAtLeastOneExists(matcher, 5_000)
    private fun type(label: String, text: String) { waitFor(label); rule.onNodeWithText(label).performTextInput(text) }
    private fun tap(text: String) = (hasText(text) and hasClickAction()).let { waitFor(it); rule.onAllNodes(it).onFirst().performClick() }
    private fun tapIcon(description: String) = rule.onNode(hasContentDescription(description)).performClick()
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    private fun canGoBack(): Boolean { var b = false; scenario.onActivity { b = it.onBackPressedDispatcher.hasEnabledCallbacks() }; return b }
    private fun askedPermission(): List<String>? {
        var p: List<String>? = null
        scenario.onActivity { p = shadowOf(it).lastRequestedPermission?.requestedPermissions?.toList() }
        return p
    }

    /** [open]s a screen from the one matching [from], waits for its [marker], goes back (system back or "Назад"). */
    private fun visit(from: SemanticsMatcher, marker: String, backButton: Boolean = false, open: () -> Unit) {
        open()
        waitFor(marker)
        if (backButton) tapIcon("Назад") else back()
        rule.waitUntilDoesNotExist(hasText(marker), 5_000)
        waitFor(from)
    }

    @Test fun firstStartLoginOverviewScreensLogoutAndBack() {
        launch()
        waitFor(login)
        assertNull(askedPermission()) // no role yet: no prompt
        type("Логин", "mama"); type("Пароль", "sova2024"); tap("Войти")
        waitFor(overview)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), askedPermission())
        assertFalse(canGoBack()) // login left the stack
        waitFor("Маша")
        val overview = hasText(overview)
        visit(overview, "Новое задание", backButton = true) { tap("Маша") }
        visit(overview, "Прочитать все", backButton = true) { tapIcon("Уведомления") }
        visit(overview, "Чат с ребёнком", backButton = true) { tapIcon("Чат семьи") }
        visit(overview, "Новый ребёнок", backButton = true) { tap("Добавить ребёнка") }
        tapIcon("Выйти")
        waitFor(login)
        assertEquals(Role.NONE, app.tokens.role())
        assertFalse(canGoBack())
        back() // nothing left to pop: the activity finishes
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun storedParentRoleOpensTheOverviewThenRegistrationAndChildLogin() {
        signIn()
        launch()
        waitFor(overview)
        rule.onNodeWithText(login).assertDoesNotExist()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), askedPermission())
        tapIcon("Выйти")
        waitFor(login)
        tap("Создать аккаунт")
        type("Логин", "papa"); type("Пароль", "owl-owl"); type("Имя", "Иван"); tap("Зарегистрироваться")
        waitFor(overview)
        tapIcon("Выйти")
        waitFor(login)
        tap("Я ребёнок — войти по коду семьи")
        type("Код семьи", "SOVA42"); type("PIN", "1234"); tap("Войти")
        waitFor(kidHome)
        assertEquals(Role.KID, app.tokens.role())
        listOf("Главная", "Задания", "Расписание", "Зоны", "Ещё").forEach { rule.onNode(hasText(it) and hasClickAction()).assertExists() }
    }

    @Test fun storedChildRoleHomeCardsTabsMoreRowsAndLogout() {
        signIn(kidPin = "1234")
        launch()
        waitFor(kidHome)
        rule.onNodeWithText(login).assertDoesNotExist()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), askedPermission())
        listOf(
            "💬 Вопрос дня" to "💬 Что сегодня тебя порадовало?", "Вишлист" to "Собака", "Победы" to "🔥 4 дн. подряд",
            "📝 Задания на сегодня" to "Мои задания", "🐷 Копилка" to "Велосипед", "Готово! ✓" to "Мои задания",
            "Магазин 🎁" to "+30 минут игр",
        ).forEach { (card, marker) -> visit(home, marker) { tap(card) } }
        visit(home, "Не забудь сменку 🙂", backButton = true) { tap("Чат") }
        // the bottom bar: each tab opens its screen
        listOf("Задания" to "Мои задания", "Расписание" to "Моё расписание", "Зоны" to "Мои места",
            "Главная" to kidHome, "Ещё" to "Обменяй баллы на награду").forEach { (label, marker) ->
            rule.onNode(hasText(label) and hasClickAction()).performClick()
            waitFor(tab(label))
            waitFor(marker)
        }
        listOf(
            "Магазин наград" to "+30 минут игр", "Копилка" to "Велосипед", "Моя неделя" to "Заработано за неделю",
            "Спорт-челленджи" to "Приседания", "Мой вишлист" to "Собака", "Вопрос дня" to "💬 Что сегодня тебя порадовало?",
            "Мои победы" to "🔥 4 дн. подряд",
        ).forEach { (row, marker) -> visit(more, marker) { tap(row) } }
        visit(more, "Не забудь сменку 🙂", backButton = true) { tap("Чат с родителем") }
        tap("Выйти")
        waitFor(login)
        assertEquals(Role.NONE, app.tokens.role())
        assertFalse(canGoBack())
    }

    @Test fun secondChildOnThePhoneGetsNoOldTaskNewsNorTheFirstOnesChat() {
        signIn(kidPin = "1234")
        launch()
        waitFor(kidHome)
        visit(home, "Не забудь сменку 🙂", backButton = true) { tap("Чат") }
        rule.onNode(hasText("Ещё") and hasClickAction()).performClick()
        tap("Выйти")
        tap("Я ребёнок — войти по коду семьи")
        type("Код семьи", "SOVA42"); type("PIN", "5678"); tap("Войти")
        waitFor("Привет, Петя! 👋")
        rule.onNodeWithText("Новое задание", substring = true).assertDoesNotExist()
        stub.family.chat += Msg(9003, stub.family.kids[1], true, "Покорми кота", Instant.now(), true)
        tap("Чат")
        waitFor("Покорми кота")
        rule.onNodeWithText("Не забудь сменку 🙂").assertDoesNotExist()
    }
}
