/*
 * Drives the child's Compose screens with a real KidViewModel against the stub family server from
 * StubTest. Each test checks both the rendered texts and the stub's in-memory state. Each test
 * calls show, which by default signs in with PIN 1234 before it builds the view model and sets the
 * content. The test then steps through the screen with waitFor, scrollTo and click. Tests that
 * need another child, or a signed-out start, pass signedIn = false and prepare the tokens or the
 * stub data themselves.
 */
package ru.torbevo.app.ui

import android.os.Looper
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.torbevo.app.ComposeHost
import ru.torbevo.app.StubTest
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.ui.screens.kid.KidGoalsScreen
import ru.torbevo.app.ui.screens.kid.KidHomeScreen
import ru.torbevo.app.ui.screens.kid.KidQuestionScreen
import ru.torbevo.app.ui.screens.kid.KidStoreScreen
import ru.torbevo.app.ui.screens.kid.KidTasksScreen
import ru.torbevo.app.ui.screens.kid.KidVictoriesScreen
import ru.torbevo.app.ui.screens.kid.KidWeekScreen
import ru.torbevo.app.ui.screens.kid.KidWishesScreen
import ru.torbevo.app.ui.theme.TorbevoTheme
import ru.torbevo.app.waitUntil
import ru.torbevo.stub.Task
import java.time.Duration
import java.time.LocalDate

/** The child's main screens with the app's KidViewModel against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class KidScreensTest : StubTest() {
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val rule = createComposeRule()
    private val today get() = LocalDate.now()
    /**
     * Re-read from the stub on every access, so assertions see the balance and the mood and answer
     * maps as they stand at that moment.
     */
    private val masha get() = stub.family.kids.first { it.id == 1 }

    /** Signs in as the child with [pin] the way the app does (AuthViewModel.kidLogin). */

    private fun show(signedIn: Boolean = true, screen: @Composable (KidViewModel) -> Unit): KidViewModel {
        // Sign-in happens before the view model exists; with signedIn = false no child token is
        // stored, so the first load fails.
        if (signedIn) signIn(kidPin = "1234")
        val vm = KidViewModel.Factory(app.repo, app.tokens).create(KidViewModel::class.java)
        rule.setContent { TorbevoTheme { screen(vm) } }
        return vm
    }

    /**
     * Fails if no node has exactly this text within 5 s; results arrive asynchronously, so every
     * check on loaded data goes through a wait.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 5_000)
    /**
     * onNode needs exactly one scrollable node on screen; with two lists a test must pick one from
     * onAllNodes instead.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
    private fun click(text: String) = rule.onAllNodes(hasText(text)).onFirst().performClick()

    @Test fun homeShowsTheDaySavesTheMoodAndAnnouncesNewTasks() {
        show { KidHomeScreen(it, {}, {}, {}, {}, {}, {}) }
        waitFor("Привет, Маша! 👋")
        waitFor("120 🪙")
        scrollTo("🤩")
        click("🤩")
        waitFor("Настроение сохранено 🙂")
        waitFor("Отличный день")
        assertEquals("great", masha.moods[today])
        // The task goes straight into the stub's list, under the stub's lock, with no call from
        // the app, so only a later reload can reveal it.
        synchronized(stub) { stub.family.tasks += Task(99, masha, "Полить цветы", "", 5, "home", "daily") }
        // Advances the Robolectric main looper's clock by 5 s, so delayed main-thread work due
        // within that window, such as a later reload, runs and finds task 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_000))
        waitFor("Новое задание: Полить цветы!")
    }

    @Test fun failedLoadShowsTheErrorAndRetryReloads() {
        show(signedIn = false) { KidHomeScreen(it, {}, {}, {}, {}, {}, {}) }
        waitFor("Повторить")
        signIn(kidPin = "1234")
        click("Повторить")
        waitFor("Привет, Маша! 👋")
    }

    @Test fun doneSubmitsTheTaskForReview() {
        // The effect keyed on Unit calls loadDashboard once, on first composition, so the tasks
        // list has data to show.
        show { LaunchedEffect(Unit) { it.loadDashboard() }; KidTasksScreen(it) }
        waitFor("Заправить кровать")
        click("Сделал")
        waitFor("Отлично! Задание отправлено родителям 🎉")
        // The stub appends a new pending completion for each submission, so the last completion
        // for task 1 is the one just sent.
        assertEquals("pending", stub.family.completions.last { it.task.id == 1 }.status)
    }

    @Test fun emptyTasksAndWishes() {
        // Signs in as the child with PIN 5678 and removes every task of child 2 before anything
        // loads, so that child's task list comes back empty.
        signIn(kidPin = "5678")
        synchronized(stub) { stub.family.tasks.removeAll { it.kid.id == 2 } }
        show(signedIn = false) { vm ->
            LaunchedEffect(Unit) { vm.loadDashboard() }
            Column {
                Box(Modifier.height(220.dp)) { KidTasksScreen(vm) }
                Box(Modifier.height(220.dp)) { KidWishesScreen(vm) }
            }
        }
        waitFor("Заданий нет")
        waitFor("Мой вишлист")
        // Index 1 is the second scrollable node, the wishes list; the scrollTo helper cannot be
        // used here because it needs a single scrollable.
        rule.onAllNodes(hasScrollAction())[1].performScrollToNode(hasText("Идей пока нет"))
    }

    @Test fun storeRequestsAReward() {
        show { KidStoreScreen(it) }
        waitFor("+30 минут игр")
        click("Выбрать")
        waitFor("Уже выбрал — ждём родителей ⏳")
        assertEquals("requested", stub.family.redemptions.single().status)
    }

    @Test fun goalTakesPoints() {
        show { KidGoalsScreen(it) }
        waitFor("Велосипед")
        click("Положить баллы 🐷")
        click("Подарить")
        // Маша starts with 120. A balance of 70 afterwards means 50 were moved, and 170 saved
        // means the goal held 120 before.
        waitFor("Накоплено 170 из 500 🪙")
        assertEquals(70, masha.balance)
    }

    @Test fun weekShowsChartsAndDays() {
        show { KidWeekScreen(it) }
        waitFor("Заработано за неделю")
        scrollTo(today.toString())
    }

    @Test fun wishIsAddedAndListed() {
        show { KidWishesScreen(it) }
        waitFor("Собака")
        click("Хочу! ✨")
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Самокат")
        click("Отправить")
        rule.onNodeWithText("Новая идея ✨").assertDoesNotExist() // the dialog closes
        waitFor("Самокат")
        assertEquals("Самокат", stub.family.wishes.last().title)
        click("Хочу! ✨")
        rule.onNodeWithText("Отправить").assertIsNotEnabled() // and opens again empty
    }

    @Test fun answerIsStoredAndHistoryShown() {
        show { KidQuestionScreen(it) }
        waitFor("💬 Что сегодня тебя порадовало?")
        waitFor("Ветеринаром")
        rule.onNode(hasSetTextAction()).performTextInput("Солнце")
        click("Ответить")
        waitFor("Ответ сохранён — обсудите дома 💛")
        // answers maps a date to a pair of question and answer, so second is the stored answer.
        assertEquals("Солнце", masha.answers[today]?.second)
    }

    @Test fun victoriesShowTotalsSkillsAndAchievements() {
        show { KidVictoriesScreen(it) }
        waitFor("🔥 4 дн. подряд")
        // The first-task achievement carries the date of the child's earliest approved completion
        // in the stub, expected here to be yesterday.
        scrollTo("Первое задание · ${today.minusDays(1)}")
    }
}
