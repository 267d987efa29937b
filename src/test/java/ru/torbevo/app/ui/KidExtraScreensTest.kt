/*
 * Renders the child's schedule, zones, more-menu, challenge and bottom-bar screens in a
 * 2000dp-tall test window. The tall window lets long screens fit, so their rows can be clicked
 * without scrolling. Each test checks on-screen text, the stub's records or the callbacks the
 * screen fires. Device input comes from Robolectric shadows: battery capacity, granted
 * permissions, last known location and accelerometer events are set before or while a screen runs.
 * The navigation screens are tested only through the callbacks they receive.
 */
package ru.torbevo.app.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import ru.torbevo.app.ComposeHost
import ru.torbevo.app.StubTest
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.logic.KidViewModel
import ru.torbevo.app.logic.RepCounter
import ru.torbevo.app.ui.nav.KidBottomBar
import ru.torbevo.app.ui.screens.kid.KidChallengeScreen
import ru.torbevo.app.ui.screens.kid.KidMoreScreen
import ru.torbevo.app.ui.screens.kid.KidScheduleScreen
import ru.torbevo.app.ui.screens.kid.KidZonesScreen
import ru.torbevo.app.ui.theme.TorbevoTheme

/** The child's schedule, zones, more, challenge and bottom bar, as Маша. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class KidExtraScreensTest : StubTest() {
    @get:Rule(order = 0) val activity = ComposeHost()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * On first use this logs the child in through the API and saves the device token, then builds
     * the view model. By then the rules have reset the stub and cleared the tokens.
     */
    private val vm by lazy {
        runBlocking { app.tokens.saveKidToken(app.repo.api.kidLogin(KidLoginRequest("SOVA42", "1234")).token) }
        KidViewModel.Factory(app.repo, app.tokens).create(KidViewModel::class.java)
    }
    /**
     * A getter, so every read fetches the child's current record from the stub.
     */
    private val masha get() = stub.family.kids.first { it.id == 1 }

    private fun show(screen: @Composable () -> Unit) = rule.setContent { TorbevoTheme { screen() } }
    /**
     * With substring set, the text only has to appear inside a node's text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        rule.waitUntilAtLeastOneExists(hasText(text, substring), 5_000)

    @Test fun scheduleShowsTheChosenDayAndMarksHomework() {
        show { KidScheduleScreen(vm) }
        waitFor("Моё расписание")
        // Tapping a weekday chip shows that day's lessons. Sunday has no lessons but still lists
        // homework.
        rule.onNodeWithText("Вт").performClick()
        rule.onNodeWithText("📘 Английский").assertExists()
        rule.onNodeWithText("🎯 Рисование").assertExists()
        rule.onNodeWithText("Вс").performClick()
        rule.onNodeWithText("Занятий нет").assertExists()
        rule.onNodeWithText("Контрольная: дроби").assertExists()
        // homework is sorted by due date: the overdue "Упр. 84" (id 2) comes first
        rule.onAllNodesWithText("💪 Делаю")[0].performClick()
        waitFor("В работе 💪")
        // The first homework row is still the same overdue item, now in progress. Marking it done
        // is stored as status done for id 2.
        rule.onAllNodesWithText("✅ Сделано")[0].performClick()
        waitFor("Домашка сделана 🎉")
        assertEquals("done", stub.family.homework.first { it.id == 2 }.status)
    }

    @Test fun zonesReportTheBatteryCheckInAndSendThePlace() {
        // Sets the battery level that the zones screen reads and reports.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42)
        // Only fine location is granted here, which is enough for the screen to read the last
        // known place.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // This point lies in the second zone, so sending it moves the child out of the first zone
        // and into the second.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7601; longitude = 37.6250 })
        show { KidZonesScreen(vm) }
        waitFor("🔋 Заряд телефона: 42%")
        // The stub already holds 42 once the text shows, so the screen reports the battery as soon
        // as it is displayed.
        assertEquals(42, masha.battery)
        rule.onNodeWithText("🏠 Дом").assertExists()
        // Index 1 picks the second zone's button, and the stub records exactly one check-in for
        // that zone.
        rule.onAllNodesWithText("Я здесь")[1].performClick()
        waitFor("Отметка отправлена родителям 💚")
        assertEquals(listOf("Школа №7" to "checkin"), stub.family.zoneEvents.map { it.zone to it.kind })
        rule.onNodeWithText("Отправить место").performClick()
        waitFor("Покинул: Дом, Прибыл: Школа №7")
        waitFor("🏫 Школа №7")
    }

    @Test fun placeAsksForAccessFirstAndNeedsAKnownLocation() {
        show { KidZonesScreen(vm) }
        waitFor("Отправить место")
        // Without any location permission, the first tap only asks for both fine and coarse
        // location.
        rule.onNodeWithText("Отправить место").performClick()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            shadowOf(rule.activity).lastRequestedPermission.requestedPermissions)
        // Coarse access is granted, but no last known location has been set. Sending fails with a
        // message and no report request reaches the stub.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        rule.onNodeWithText("Отправить место").performClick()
        waitFor("Не удалось определить место — включи геолокацию")
        assertEquals(0, stub.requests.count { it.path == "devices/report/" })
    }

    @Test fun challengeCountsRepsFromTheAccelerometerAndSendsThem() {
        val sm = app.getSystemService(SensorManager::class.java)
        // Registers an accelerometer so the counter has a sensor to use. Without one, the screen
        // shows the no-sensor text, as the test further down checks.
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sm).addSensor(accel)
        show { KidChallengeScreen(vm) }
        waitFor("Приседания")
        rule.onNodeWithText("Приседания").performClick()
        rule.onNodeWithText("Старт").performClick()
        // a squat: the phone drops below gravity, then rises above it; reps at least 550 ms apart
        repeat(2) {
            // Each pass sends y=6, which is below gravity, and then y=14, which is above it. Every
            // event carries timestamp 0, so the required gap between reps comes from the 600 ms
            // real sleep.
            for (y in floatArrayOf(6f, 14f)) shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accel).setValues(floatArrayOf(0f, y, 0f)).setTimestamp(0).build())
            Thread.sleep(600)
        }
        // The two passes show up as a count of 2.
        rule.onNodeWithText("2").assertExists()
        rule.onNodeWithText("Отправить").performClick()
        waitFor("+2 засчитано 💪")
        // Sending 2 reps takes the first challenge from 5 to 7 done, shown as 7 of 20.
        assertEquals(7, stub.family.challenges.first { it.id == 1 }.done)
        waitFor("7 из 20")
        // the plank counts a second while the phone lies flat and still, gravity on z
        val plank = RepCounter(app, "plank").apply { start() }
        shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accel).setValues(floatArrayOf(0f, 0f, 9.81f)).setTimestamp(0).build())
        // A single flat, still reading is enough for the count to reach 1.
        assertEquals(1, plank.count())
    }

    @Test fun challengeWithoutASensorSaysSo() {
        // No sensor is added in this test, so the challenge screen has none to find.
        show { KidChallengeScreen(vm) }
        waitFor("Приседания")
        rule.onNodeWithText("Приседания").performClick()
        rule.onNodeWithText("На этом телефоне нет датчика движения", substring = true).assertExists()
    }

    @Test fun everyMoreRowCallsItsCallback() {
        val opened = mutableListOf<String>()
        show {
            // The callbacks are passed in the same order as the labels clicked below. Each one
            // appends its own key, so the list shows that every row fires its own callback exactly
            // once.
            KidMoreScreen(vm, { opened += "store" }, { opened += "goals" }, { opened += "week" }, { opened += "challenge" },
                { opened += "wishes" }, { opened += "question" }, { opened += "victories" }, { opened += "chat" },
                onLogout = { opened += "logout" })
        }
        listOf("Магазин наград", "Копилка", "Моя неделя", "Спорт-челленджи", "Мой вишлист", "Вопрос дня", "Мои победы",
            "Чат с родителем", "Выйти").forEach { rule.onNodeWithText(it).performClick() }
        assertEquals(listOf("store", "goals", "week", "challenge", "wishes", "question", "victories", "chat", "logout"), opened)
    }

    @Test fun bottomBarHandsOverTheTappedRoute() {
        val routes = mutableListOf<String>()
        // Starts on kid_home, and the last tap on the current tab still hands its route to the
        // callback.
        show { KidBottomBar("kid_home") { routes += it } }
        listOf("Задания", "Расписание", "Зоны", "Ещё", "Главная").forEach { rule.onNodeWithText(it).performClick() }
        assertEquals(listOf("kid_tasks", "kid_schedule", "kid_zones", "kid_more", "kid_home"), routes)
    }
}
