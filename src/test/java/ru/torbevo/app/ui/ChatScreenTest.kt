/*
 * Renders ChatScreen for a parent and for a child against the stub, then checks what is on screen
 * and what the stub stores. Sign-in goes straight through the API and the token store, and the
 * view model comes from its factory. A mutableStateOf flag adds or removes the screen so that
 * leaving and re-entering can be tested. Polling advances by idling the paused main looper for set
 * spans, and the stub's request log shows whether polling stopped.
 */
package ru.torbevo.app.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.torbevo.app.ComposeHost
import ru.torbevo.app.StubTest
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.data.model.LoginRequest
import ru.torbevo.app.logic.ChatViewModel
import ru.torbevo.app.ui.screens.chat.ChatScreen
import ru.torbevo.app.ui.theme.TorbevoTheme
import ru.torbevo.stub.Msg

/** Chat (parent side and child side) against the stub. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class ChatScreenTest : StubTest() {
    /**
     * Order 0 registers ComponentActivity before the Android compose rule at order 1 launches it.
     */
    @get:Rule(order = 0) val activity = ComposeHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    private fun chatVm(asKid: Boolean) = ChatViewModel.Factory(app.repo, app.tokens, asKid).create(ChatViewModel::class.java)
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 5_000)
    /**
     * Types into the screen's only editable field, taps the send icon and waits until the text
     * appears in the thread.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("Отправить").performClick()
        waitFor(text)
    }

    @Test fun parentOpensTheUnreadThreadPicksAnotherAndSends() {
        runBlocking { app.repo.api.login(LoginRequest("mama", "sova2024")).let { app.tokens.saveParentTokens(it.access, it.refresh) } }
        val vm = chatVm(asKid = false)
        rule.setContent { TorbevoTheme { ChatScreen(vm, isChild = false) {} } }
        waitFor("Хорошо!") // Маша's unread message: her thread opens first
        // Picking the other child opens that child's empty thread.
        rule.onNodeWithText("Петя").performClick()
        waitFor("Сообщений пока нет")
        send("Покорми кота")
        // The stored message belongs to child 2, is marked as coming from the parent and carries
        // the typed text.
        stub.family.chat.last().let { assertEquals(Triple(2, true, "Покорми кота"), Triple(it.kid.id, it.fromParent, it.text)) }
    }

    @Test fun reenteringOpensTheNewUnreadThreadWithItsOwnMessagesOnly() {
        runBlocking { app.repo.api.login(LoginRequest("mama", "sova2024")).let { app.tokens.saveParentTokens(it.access, it.refresh) } }
        val vm = chatVm(asKid = false)
        var shown by mutableStateOf(true)
        rule.setContent { TorbevoTheme { if (shown) ChatScreen(vm, isChild = false) {} } }
        waitFor("Хорошо!")
        // The screen leaves the composition while the same view model is kept for the return.
        shown = false
        rule.waitForIdle()
        // Adds a new message for the second child straight into the stub while no screen is shown.
        stub.family.chat += Msg(9002, stub.family.kids[1], false, "Я дома", Instant.now(), false)
        shown = true
        // Re-entering opens the thread that now has the unread message, and only that thread's
        // messages are shown.
        waitFor("Я дома")
        rule.onNodeWithText("Хорошо!").assertDoesNotExist()
    }

    @Test fun childReadsSendsReceivesAndStopsPollingOnLeave() {
        runBlocking { app.tokens.saveKidToken(app.repo.api.kidLogin(KidLoginRequest("SOVA42", "1234")).token) }
        val vm = chatVm(asKid = true)
        var shown by mutableStateOf(true)
        var back = false
        rule.setContent { TorbevoTheme { if (shown) ChatScreen(vm, isChild = true) { back = true } } }
        waitFor("Не забудь сменку 🙂")
        send("Уже в рюкзаке")
        assertEquals("Уже в рюкзаке", stub.family.chat.last().text)
        // Adds a message to the first child's thread in the stub; 3 seconds of looper time then
        // let the next poll fetch it.
        stub.family.chat += Msg(9001, stub.family.kids[0], true, "Ужин в семь", Instant.now(), false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000))
        waitFor("Ужин в семь")
        // The back icon invokes the callback passed to ChatScreen.
        rule.onNodeWithContentDescription("Назад").performClick()
        assertTrue(back)
        shown = false
        rule.waitForIdle()
        // Counts the chat polls made up to the moment the screen is removed.
        val polls = stub.requests.count { it.path == "devices/chat/" }
        // Nine seconds of looper time, plus a short real sleep for any request still in flight,
        // would allow several polls if polling had outlived the screen. An unchanged count shows
        // that it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_000))
        Thread.sleep(200)
        assertEquals(polls, stub.requests.count { it.path == "devices/chat/" })
    }
}
