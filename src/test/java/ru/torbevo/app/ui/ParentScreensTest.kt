/*
 * Exercises the parent's screens through one ParentViewModel, built as the app builds it, against
 * the stub family server from StubTest, and checks both the rendered text and the stub's state.
 * Before each test the parent logs in directly through the API and stores the tokens, so screens
 * start signed in. Tests that act as a child, or as signed out, swap the tokens and call signIn
 * again to restore them. The 1600 dp tall screen lets long lists lay out mostly in full; one test
 * shortens it so the list overflows.
 */
package ru.torbevo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.torbevo.app.ComposeHost
import ru.torbevo.app.StubTest
import ru.torbevo.app.data.model.KidAction
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.data.model.LoginRequest
import ru.torbevo.app.logic.ParentViewModel
import ru.torbevo.app.ui.screens.notifications.NotificationsScreen
import ru.torbevo.app.ui.screens.parent.AddChildScreen
import ru.torbevo.app.ui.screens.parent.ChildDetailScreen
import ru.torbevo.app.ui.screens.parent.OverviewScreen
import ru.torbevo.app.ui.screens.parent.SubscriptionScreen
import ru.torbevo.app.ui.theme.TorbevoTheme

/** The parent's screens with the ParentViewModel as the app builds it, against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class ParentScreensTest : StubTest() {
    /**
     * JUnit treats the lower order as the outer rule, so host wraps the Compose rule's setup and
     * teardown.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * Lazy, so the view model is built at its first use during composition, after any token
     * changes a test makes before showing a screen.
     */
    private val vm by lazy { ParentViewModel.Factory(app.repo, app.tokens).create(ParentViewModel::class.java) }

    @Before fun signIn() = runBlocking {
        // The stub's auth/token answers with a fresh access and refresh pair for the seeded parent
        // account.
        app.repo.api.login(LoginRequest("mama", "sova2024")).let { app.tokens.saveParentTokens(it.access, it.refresh) }
    }

    private fun show(content: @Composable () -> Unit) = rule.setContent { TorbevoTheme(content) }
    private fun overview() = show { OverviewScreen(vm, onOpenChild = {}, onOpenNotifications = {}, onAddChild = {}, onLogout = {}) }
    private fun waitText(text: String) = rule.waitUntilAtLeastOneExists(hasText(text, substring = true), 5_000)
    /**
     * With scroll, a node below the visible area is brought into view before it is clicked.
     */
    private fun click(text: String, scroll: Boolean = false) = rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)
    /**
     * Logs in as a child with the family code and a PIN directly through the API. The answer
     * carries the child and its tasks, which tests use to check what the parent saved.
     */
    private fun kidLogin(pin: String) = runBlocking { app.repo.api.kidLogin(KidLoginRequest("SOVA42", pin)) }

    @Test fun overviewShowsChildrenAndPendingAndApproveAddsThePoints() {
        overview()
        waitText("Доступно 155 баллов")
        rule.onNodeWithText("Петя").assertExists()
        rule.onNodeWithText("📖 Прочитать 20 страниц").assertExists()
        waitText("Ждут проверки: 1")
        rule.waitUntilAtLeastOneExists(hasContentDescription("Чат семьи") and hasText("1"), 5_000) // Маша's unread message
        // 155 is the sum of all children's balances (Маша's 120 plus 35 for the rest). Approving
        // Маша's pending task, worth 20, takes her to 140 and the total to 175.
        click("Принять")
        waitText("Баллы начислены")
        waitText("Доступно 175 баллов")
        assertEquals(140, stub.family.kids.first { it.name == "Маша" }.balance)
        rule.onNodeWithText("140").assertExists()
    }

    @Test fun overviewErrorIsRetried() {
        // With the tokens cleared, the refresh fails and the screen shows the app's sign-in error.
        runBlocking { app.tokens.clear() }
        overview() // the live poll loads silently: only a refresh shows the error
        rule.onNodeWithContentDescription("Обновить").performClick()
        waitText("Неверный логин, пароль или PIN")
        signIn()
        click("Повторить")
        waitText("Доступно 155 баллов")
    }

    @Test fun sosShowsAndIsAcknowledged() {
        // Raised before the screen loads, so the first overview already carries the unacknowledged
        // SOS.
        stub.raiseSos(1, "Помогите")
        var opened: Int? = null
        show { OverviewScreen(vm, onOpenChild = { opened = it }, onOpenNotifications = {}, onAddChild = {}, onLogout = {}) }
        waitText("СРОЧНЫЙ SOS · Маша")
        click("СРОЧНЫЙ SOS · Маша")
        assertEquals(1, opened) // the card opens Маша's screen
        click("Принял, я рядом")
        // After the ack the stub reports no active SOS, so the banner must disappear once the data
        // is reloaded.
        rule.waitUntilDoesNotExist(hasText("СРОЧНЫЙ SOS", substring = true), 5_000)
        waitText("Принято ✓")
        assertTrue(stub.family.sos.single().acked)
    }

    @Test @Config(qualifiers = "w400dp-h700dp") // a list longer than the screen
    fun updateCardShowsOnlyAboveVersion9() {
        // A server version of 10 shows the card with 1.0.10; dropping it to 9 and checking again
        // must hide the card.
        stub.setAppVersion(10)
        overview()
        waitText("Доступно 155 баллов") // the loaded list, not the loading box, shares the height
        waitText("Доступна новая версия приложения (1.0.10)")
        rule.onNodeWithText("Доступна новая версия", substring = true).assertIsDisplayed()
        stub.setAppVersion(9)
        vm.checkUpdate()
        rule.waitUntilDoesNotExist(hasText("Доступна новая версия", substring = true), 5_000)
    }

    @Test fun addChildStoresThePinForChildLogin() {
        var done = false
        show { AddChildScreen(vm, onDone = { done = true }, onBack = {}) }
        type("Имя", "Оля")
        type("PIN", "56")
        rule.onNodeWithText("Добавить ребёнка").assertIsNotEnabled()
        // Typed after 56, this makes the PIN 5678, which already belongs to another child, so the
        // stub refuses it.
        type("PIN", "78") // Петя's PIN: refused
        rule.onNodeWithText("Добавить ребёнка").assertIsEnabled().performClick()
        waitText("Проверьте правильность заполнения")
        // The field is found by its current text, the joined 5678, and cleared before the new PIN
        // is typed.
        rule.onNodeWithText("5678").performTextClearance()
        type("PIN", "2468")
        click("Добавить ребёнка")
        waitText("PIN сохранён")
        assertTrue(done)
        assertEquals("Оля", kidLogin("2468").child.name)
        // Exactly one Оля: the refused attempt and the retry together leave a single child in the
        // stub.
        assertEquals(1, stub.family.kids.count { it.name == "Оля" })
    }

    @Test fun childScreenCreatesATaskSendsARingAndSetsThePin() {
        show { ChildDetailScreen(2, "Петя", "#5B8DEF", vm) {} }
        waitText("Задания: 0 из 2 сегодня")
        type("Задание", "Полить цветы")
        click("Создать задание", scroll = true)
        waitText("Задание создано")
        click("📞 Громкий сигнал", scroll = true)
        waitText("Громкий сигнал отправлен")
        // The ring is still queued, not sent, because no device has polled for commands yet.
        stub.family.commands.single().let { assertEquals(listOf(2, "ring", "queued"), listOf(it.kid.id, it.kind, it.status)) }
        type("Новый PIN (4–6 цифр)", "8642")
        click("Сохранить PIN", scroll = true)
        waitText("PIN сохранён")
        // One child login checks both changes: the new PIN works, and the created task is in
        // Петя's list.
        assertTrue(kidLogin("8642").tasks.any { it.title == "Полить цветы" })
    }

    @Test fun readAllInNotificationsClearsTheOverviewBadge() {
        show {
            var open by remember { mutableStateOf(false) }
            // Both screens share vm and switch on remembered state within one composition, so the
            // badge checked after going back comes from the same view model.
            if (open) NotificationsScreen(vm) { open = false }
            else OverviewScreen(vm, onOpenChild = {}, onOpenNotifications = { open = true }, onAddChild = {}, onLogout = {})
        }
        val badge = hasContentDescription("Уведомления") and hasText("1")
        rule.waitUntilAtLeastOneExists(badge, 5_000)
        rule.onNodeWithContentDescription("Уведомления").performClick()
        waitText("Добро пожаловать в Совёнок")
        click("Прочитать все")
        // Waits on the stub itself, so the server has marked every note read before the test goes
        // back.
        rule.waitUntil(5_000) { stub.family.notes.all { it.read } }
        rule.onNodeWithContentDescription("Назад").performClick()
        waitText("Доступно")
        rule.waitUntilDoesNotExist(badge, 5_000)
    }

    @Test fun subscriptionShowsThePlan() {
        show { SubscriptionScreen(vm) {} }
        waitText("Сейчас доступно: до 1 детей и 1 взрослых")
        rule.onNodeWithText("Сейчас").assertExists()
    }

    @Test fun childScreenAnswersTheChildsRewardRequest() {
        // Acting as Маша through her device token, requests reward 2 before the parent screen
        // exists; signIn then restores the parent tokens.
        runBlocking { app.tokens.saveKidToken(kidLogin("1234").token); app.repo.api.kidRedeem(KidAction(reward = 2)) }
        signIn()
        show { ChildDetailScreen(1, "Маша", "#E86A92", vm) {} }
        waitText("+30 минут игр · 40 баллов")
        click("Выдать", scroll = true)
        waitText("Награда выдана 🎁")
        rule.waitUntilDoesNotExist(hasText("+30 минут игр", substring = true), 5_000)
        val f = stub.family
        // Reward 2 costs 40. It is taken from Маша's 120 only when the parent approves it, leaving
        // 80.
        assertEquals("approved" to 80, f.redemptions.single().status to f.kids[0].balance)
    }
}
