// Starts the app for a local run: MainActivity under Robolectric, against the stub server of this
// folder on 127.0.0.1, signed in with the given input; prints the texts of each screen it reaches.
// Not a test (surefire's default run leaves it out); README ("Start the app") gives the command.
package ru.torbevo.stub

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.torbevo.app.MainActivity

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, not Robolectric's small default
class AppStart {
    // The app's coroutines resume on the main thread, as on a device (the test default resumes
    // them on whichever thread completes their wait).
    @get:Rule val rule = createAndroidComposeRule(MainActivity::class.java, effectContext = Dispatchers.Main)

    @Test fun start() {
        show("Старт", hasText("Вход для родителей"))
        type("Логин", input("login", "mama")); type("Пароль", input("password", "sova2024")); click(hasText("Войти"))
        if (!show("Родитель", hasText("Доступно", substring = true))) return
        println("Запрошено разрешение: " + shadowOf(rule.activity).lastRequestedPermission?.requestedPermissions?.toList())
        click(hasContentDescription("Выйти"))
        show("После выхода", hasText("Вход для родителей"))
        click(hasText("Я ребёнок — войти по коду семьи"))
        show("Вход ребёнка", hasText("Вход для ребёнка"))
        type("Код семьи", input("code", "SOVA42")); type("PIN", input("pin", "1234")); click(hasText("Войти"))
        if (!show("Ребёнок: Главная", tab("Ещё"))) return
        for (name in listOf("Задания", "Расписание", "Зоны", "Ещё")) {
            click(tab(name))
            show("Ребёнок: $name", tab(name))
        }
    }

    private fun tab(name: String) = hasText(name) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    private fun type(label: String, text: String) = rule.onNode(hasText(label)).performTextInput(text)
    private fun click(matcher: SemanticsMatcher) { rule.onAllNodes(matcher).onFirst().performClick() }

    /** Waits for [ready] (10 s at most), then prints every text on screen; false when it never came. */
    private fun show(title: String, ready: SemanticsMatcher): Boolean {
        // Coroutines that wait on DataStore resume on the main looper, which only runs when idled.
        val end = System.currentTimeMillis() + 10_000
        var reached = false
        while (!reached && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            reached = rule.onAllNodes(ready).fetchSemanticsNodes().isNotEmpty()
            if (!reached) Thread.sleep(50)
        }
        rule.mainClock.advanceTimeBy(1_000)
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("== $title" + (if (reached) "" else " (не дошли)") + texts.joinToString("") { "\n   $it" })
        return reached
    }

    companion object {
        private val server = StubServer()
        private fun input(name: String, default: String) = System.getProperty(name) ?: default

        @JvmStatic @BeforeClass fun startServer() { System.setProperty("torbevo.baseUrl", server.start()) }
        @JvmStatic @AfterClass fun stopServer() = server.stop()
    }
}
