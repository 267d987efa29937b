/*
 * Exercises ParentViewModel's parent actions against the stub, with the parent signed in before
 * each test. Events from the child's side are written straight into the stub's state through
 * mashaDoes or other stub helpers. The test then waits on the view model's overview, action
 * message or callbacks. Each callback passed to an action either sets done or chains a reload, so
 * the next wait sees fresh data.
 */
package ru.torbevo.app.logic

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.torbevo.app.StubTest
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.data
import ru.torbevo.app.idleFor
import ru.torbevo.app.waitUntil
import ru.torbevo.stub.obj

/** The parent's jobs through ParentViewModel as the app builds it. */
@RunWith(AndroidJUnit4::class)
class ParentViewModelTest : StubTest() {
    private val vm by lazy { ParentViewModel.Factory(app.repo, app.tokens).create(ParentViewModel::class.java) }
    private var done = false

    @Before fun parent() = signIn()

    /**
     * Looks up the child with id 1 in the last loaded overview; the result is null until the
     * overview loads.
     */
    private fun masha() = vm.overview.data?.children?.first { it.id == 1 }
    /** What Маша does on her phone, straight in the stub's state. */
    private fun mashaDoes(key: String, vararg body: Pair<String, Any?>) =
        stub.family.kidApi(key, stub.family.kids[0], "", emptyMap(), obj(*body))

    @Test fun livePollReloadsOnNewStampAndAcknowledgesSos() {
        vm.startLive()
        // The first poll sees one pending item; the submitted task and the raised SOS after it
        // show up only on a later poll.
        waitUntil { vm.overview.data != null } // the first poll loads the overview
        assertEquals(1, vm.overview.data!!.pending_total)
        mashaDoes("POST devices/tasks", "task" to 3)
        val sosId = stub.raiseSos(1, "Потерялась")
        // Lets 5 seconds of looper time pass so the next live poll loads both changes.
        idleFor(5_000)
        waitUntil { vm.actionMessage != null }
        assertEquals("Новое задание ждёт подтверждения ⏳", vm.actionMessage)
        assertEquals(2, vm.overview.data!!.pending_total)
        assertEquals(sosId to "Потерялась", vm.sosAlert!!.let { it.id to it.note })
        // Acknowledging clears the alert on the view model and marks the stub's only SOS as acked.
        vm.ackSos()
        waitUntil { vm.sosAlert == null }
        assertEquals("Принято ✓ — ребёнок видит отклик", vm.actionMessage)
        assertTrue(stub.family.sos.single().acked)
        vm.stopLive()
    }

    @Test fun reviewsCompletionAndRedemption() {
        // The child asks for reward 2, which creates the single redemption reviewed below.
        mashaDoes("POST devices/store", "reward" to 2)
        vm.reviewCompletion(2, approve = true)
        waitUntil { masha()?.balance == 140 } // 120 + 20
        assertEquals("Баллы начислены ✅", vm.actionMessage)
        vm.reviewRedemption(stub.family.redemptions.single().id, approve = true)
        waitUntil { masha()?.balance == 100 } // - 40
        assertEquals("Награда выдана 🎁", vm.actionMessage)
        // Reviewing the same completion a second time is refused. The callback still fires, so
        // done marks the end of the call and the message shows the refusal.
        vm.reviewCompletion(2, approve = false) { done = true }
        waitUntil { done }
        assertEquals("Действие уже выполнено", vm.actionMessage)
    }

    @Test fun addedChildGetsPinAndLogsInWithIt() {
        var id: Int? = null
        // The name is stored trimmed, and the callback receives the new child's id.
        vm.addChild(" Тёма ", null, "#7C5CFC") { id = it }
        waitUntil { id != null }
        assertEquals("Тёма", stub.family.kids.single { it.id == id }.name)
        vm.setPin(id!!, "4321") { done = true }
        waitUntil { done }
        assertEquals("PIN сохранён", vm.actionMessage)
        // The new PIN works at the child's login, and the resulting device token maps to the new
        // child.
        signIn(kidPin = "4321")
        assertEquals(id, stub.family.deviceKid(app.tokens.deviceToken())?.id)
    }

    @Test fun createsTaskAndRewardAndQueuesCommand() {
        vm.createTask(2, " Полить цветы ", 5, "home") { done = true }
        waitUntil { done }
        assertEquals(listOf("Полить цветы", "Петя", 5), stub.family.tasks.last().let { listOf(it.title, it.kid.name, it.points) })
        done = false
        vm.createReward(" Мороженое ", 30, "treat") { done = true }
        waitUntil { done }
        assertEquals("Мороженое" to 30, stub.family.rewards.last().let { it.title to it.cost })
        // The callback reloads the overview, which then counts one queued command.
        vm.sendCommand(2, "ring") { vm.loadOverview() }
        waitUntil { vm.overview.data?.queued_commands == 1 }
        assertEquals("📞 Громкий сигнал отправлен", vm.actionMessage)
    }

    @Test fun readAllNotificationsRefreshesTheOverview() {
        // The test itself loads only the notifications, so a loaded overview with zero unread
        // shows that reading them all also reloads the overview.
        vm.readAllNotifications { vm.loadNotifications() }
        waitUntil { vm.notifications.data != null && vm.overview.data != null }
        assertTrue(vm.notifications.data!!.all { it.is_read })
        assertEquals(0, vm.overview.data!!.unread_notifications)
    }

    @Test fun updateIsOfferedAboveVersionNineOnly() {
        // Version 10 is offered as 1.0.10, while version 9 clears the offer, so 9 is the highest
        // version not offered.
        stub.setAppVersion(10)
        vm.checkUpdate()
        waitUntil { vm.updateVersion != null }
        assertEquals("1.0.10", vm.updateVersion!!.version)
        stub.setAppVersion(9)
        vm.checkUpdate()
        waitUntil { vm.updateVersion == null }
    }

    @Test fun logoutClearsTokens() {
        // After logout the role is NONE and the access token reads back as an empty string.
        runBlocking { vm.logout() }
        assertEquals(Role.NONE, app.tokens.role())
        assertEquals("", app.tokens.accessToken())
    }
}
