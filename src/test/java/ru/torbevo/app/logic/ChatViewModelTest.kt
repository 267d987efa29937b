package ru.torbevo.app.logic

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.torbevo.app.StubTest
import ru.torbevo.app.idleFor
import ru.torbevo.app.waitUntil

/** Chat: Маша and the parent write to each other through ChatViewModel. */
@RunWith(AndroidJUnit4::class)
class ChatViewModelTest : StubTest() {
    private fun chat(asKid: Boolean) = ChatViewModel.Factory(app.repo, app.tokens, asKid).create(ChatViewModel::class.java)
    private fun ChatViewModel.texts() = messages.value.map { it.text to it.me }

    @Test fun parentAndChildWriteBothWays() {
        signIn(kidPin = "1234")
        val kidToken = app.tokens.deviceToken()!!
        val kid = chat(asKid = true)
        kid.start(); kid.pollOnce() // two first polls at once: each message is kept once
        waitUntil { stub.requests.count { it.path == "devices/chat/" } == 2 && kid.messages.value.isNotEmpty() }
        kid.send(" Можно погулять? ")
        waitUntil { !kid.sending }

        signIn()
        val live = ParentViewModel.Factory(app.repo, app.tokens).create(ParentViewModel::class.java)
        live.startLive()
        waitUntil { live.liveChatUnread == 2 } // "Хорошо!" and the new question
        live.stopLive()
        val parent = chat(asKid = false)
        parent.start() // opens the thread with unread messages: Маша's
        waitUntil { parent.messages.value.size == 3 }
        assertEquals(1 to "Маша", parent.selectedChild to parent.childName)
        assertEquals("Можно погулять?" to false, parent.texts().last())
        waitUntil { parent.threads.value.firstOrNull()?.unread == 0 } // read once opened
        parent.send("До семи")
        waitUntil { parent.messages.value.size == 4 }
        parent.stop()

        runBlocking { app.tokens.saveKidToken(kidToken) }
        idleFor(3_000) // the child's next poll
        waitUntil { kid.messages.value.size >= 4 }
        assertEquals(listOf("Не забудь сменку 🙂" to false, "Хорошо!" to true, "Можно погулять?" to true, "До семи" to false), kid.texts())
    }

    @Test fun aLateReplyForThePreviousChildStaysOutOfTheNewChat() {
        signIn()
        val parent = chat(asKid = false)
        parent.selectChild(1) // Маша's messages are asked for
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5) // her reply waits on the main thread
        parent.selectChild(2)
        waitUntil { parent.threads.value.isNotEmpty() } // loaded after Петя's reply
        assertEquals(emptyList<Pair<String, Boolean>>(), parent.texts())
        assertEquals("Петя", parent.childName)
    }
}
