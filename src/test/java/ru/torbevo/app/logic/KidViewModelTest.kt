/*
 * Exercises KidViewModel's child actions against the stub, with the child signed in by PIN before
 * each test. Most tests go through act, which clears the feedback, starts an action, checks the
 * feedback text and then waits for the state that the action reloads. Where the server side
 * matters, the stub's own records are checked afterwards. Live polling advances by idling the
 * paused main looper, and logout is checked both in the token store and in the stub.
 */
package ru.torbevo.app.logic

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import ru.torbevo.app.StubTest
import ru.torbevo.app.data
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.idleFor
import ru.torbevo.app.waitUntil
import ru.torbevo.stub.obj
import java.time.DayOfWeek
import java.time.LocalDate

/** The child's jobs through KidViewModel as the app builds it; Маша is signed in. */
@RunWith(AndroidJUnit4::class)
class KidViewModelTest : StubTest() {
    private val vm by lazy { KidViewModel.Factory(app.repo, app.tokens).create(KidViewModel::class.java) }

    /**
     * Every test acts as the seeded child that owns this PIN.
     */
    @Before fun masha() = signIn(kidPin = "1234")

    /** Runs [action] and waits for the feedback it gives, then for [reloaded] (the state it reloads). */
    private fun act(feedback: String, action: () -> Unit, reloaded: () -> Boolean = { true }) {
        // Cleared first so that the wait below cannot pass on the feedback left by the previous
        // action.
        vm.clearFeedback()
        action()
        waitUntil { vm.feedback != null }
        assertEquals(feedback, vm.feedback)
        // Feedback can arrive before the reload is done, so the reloaded state gets its own wait.
        // The default predicate is already true and skips that wait.
        waitUntil(done = reloaded)
    }

    @Test fun submitsTaskRedeemsAndContributes() {
        act("Отлично! Задание отправлено родителям 🎉", { vm.submitTask(3) },
            { vm.dashboard.data?.tasks?.first { it.id == 3 }?.status == "pending" })
        assertEquals("pending", stub.family.completions.last { it.task.id == 3 }.status) // waits for the parent
        act("Запрос отправлен родителям ✨", { vm.redeem(2) }, { vm.store.data?.rewards?.first { it.id == 2 }?.requested == true })
        // 121 is more than the balance of 120 checked after the reload, so the server refuses the
        // contribution and its validation text becomes the feedback.
        act("Проверьте правильность заполнения", { vm.contribute(1, 121) }, { vm.goals.data?.balance == 120 })
        assertEquals(120, vm.goals.data!!.goals.first().saved) // nothing put in
    }

    @Test fun dayActionsAreSavedAndReloaded() {
        act("Настроение сохранено 🙂", { vm.setMood("happy") }, { vm.dashboard.data?.mood_today == "happy" })
        act("В работе 💪", { vm.markHomework(1, "doing") }, { vm.schedule.data?.homeworks?.first { it.id == 1 }?.status == "doing" })
        act("Готово!", { vm.markHomework(1, "todo") }) // the server sends no message for "todo"
        // Adding 15 reps brings the first challenge's done count to 20 and the day's bonus minutes
        // to 15. The reload waits for both values.
        act("+15 засчитано 💪", { vm.challengeReps(1, 15) },
            { vm.dashboard.data?.let { it.challenges[0].done == 20 && it.bonus_minutes_today == 15 } == true })
        act("Идея отправлена родителям ✨", { vm.addWish(" Самокат ", "") }, { vm.wishes.data?.wishes?.first()?.title == "Самокат" })
        act("Ответ сохранён — обсудите дома 💛", { vm.answerQuestion(" Солнце ") }, { vm.question.data?.my_answer == "Солнце" })
    }

    @Test fun zonesCheckinLocationAndBattery() {
        act("Отметка отправлена родителям 💚", { vm.zoneCheckin(2) },
            { vm.zones.data?.history?.first()?.let { it.zone to it.kind } == ("Школа №7" to "checkin") })
        // This point lies in the second zone, so the feedback names both the zone left and the
        // zone entered.
        act("Покинул: Дом, Прибыл: Школа №7", { vm.sendLocation(55.7601, 37.6250) },
            { vm.zones.data?.current_zone?.name == "Школа №7" })
        // A point a tiny step away stays in the same zone, so no zone change is reported.
        act("Место получено — зоны не тронули", { vm.sendLocation(55.7602, 37.6250) })
        // Reporting the battery gives no feedback, so the test waits for the zones reload to show
        // the new level.
        vm.reportBattery(15)
        waitUntil { vm.zones.data?.device?.battery == 15 }
    }

    @Test fun weekAsksForThisWeeksMondayToSunday() {
        vm.loadWeek()
        waitUntil { vm.week.data != null }
        // with(DayOfWeek) stays within today's ISO week. A Wednesday, for example, maps to the
        // Monday two days earlier and the Sunday four days later.
        val today = LocalDate.now()
        val (monday, sunday) = today.with(DayOfWeek.MONDAY) to today.with(DayOfWeek.SUNDAY)
        // The week request is the last one the stub recorded, and its query carries exactly these
        // two dates.
        assertEquals("from=$monday&to=$sunday", stub.requests.last().query)
        assertEquals(7, vm.week.data!!.days.size)
    }

    @Test fun liveReloadAnnouncesNewTask() {
        vm.startLive()
        waitUntil { vm.dashboard.data != null }
        assertNull(vm.feedback) // the first load announces nothing
        // Adds a task straight into the stub's state, so only the next live poll can find it.
        stub.family.parentApi("POST tasks", 0, emptyMap(), obj("child" to 1, "title" to "Полить цветы", "points" to 5))
        // Advances the paused main looper by 5 seconds so that the live poll's delay fires.
        idleFor(5_000)
        waitUntil { vm.feedback != null }
        assertEquals("Новое задание: Полить цветы!", vm.feedback)
        vm.stopLive()
    }

    @Test fun logoutClearsTokensAndTheDevice() {
        val token = app.tokens.deviceToken()
        // logout is a suspend call here, so runBlocking runs it to the end. Afterwards the stub no
        // longer maps the old device token to any child.
        runBlocking { vm.logout() }
        assertEquals(Role.NONE to "", app.tokens.role() to app.tokens.deviceToken())
        assertNull(stub.family.deviceKid(token))
    }
}
