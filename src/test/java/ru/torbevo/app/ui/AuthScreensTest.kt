/*
 * Drives the sign-in screens the way a user would, typing into labelled fields and clicking
 * buttons inside the app theme, against the stub. Success shows up through the screen's callback
 * setting done. Failure shows up as error text on screen while done stays false. The ComposeHost
 * rule runs before the compose rule so that the activity the compose rule hosts is registered
 * first.
 */
package ru.torbevo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.torbevo.app.ComposeHost
import ru.torbevo.app.StubTest
import ru.torbevo.app.waitUntil
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.ui.screens.auth.KidLoginScreen
import ru.torbevo.app.ui.screens.auth.LoginScreen
import ru.torbevo.app.ui.screens.auth.RegisterScreen
import ru.torbevo.app.ui.theme.TorbevoTheme

/** The sign-in screens: fields and buttons reach AuthViewModel, results reach the callbacks. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class AuthScreensTest : StubTest() {
    /**
     * Order 0 makes this rule register ComponentActivity before the compose rule at order 1
     * launches it.
     */
    @get:Rule(order = 0) val host = ComposeHost()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * Created lazily on first use, after the rules have reset the stub and the tokens.
     */
    private val vm by lazy { AuthViewModel.Factory(app.repo, app.tokens).create(AuthViewModel::class.java) }
    private var done = false

    private fun show(screen: @Composable () -> Unit) = rule.setContent { TorbevoTheme { screen() } }
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * Scrolls the node into view before clicking, since the button can sit below the visible part
     * of the form.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun login(password: String) {
        show { LoginScreen(vm, onLoginSuccess = { done = true }, onGoRegister = {}, onGoKidLogin = {}) }
        // Each field is found by the text of its label.
        type("Логин", "mama"); type("Пароль", password); click("Войти")
    }

    private fun register(username: String) {
        show { RegisterScreen(vm, onRegistered = { done = true }, onBackToLogin = {}) }
        type("Логин", username); type("Пароль", "owl-owl"); type("Имя", "Иван"); click("Зарегистрироваться")
    }

    @Test fun parentLogin() {
        login("sova2024")
        waitUntil { done }
        assertEquals(Role.PARENT, app.tokens.role())
    }

    @Test fun wrongPasswordShowsThe401Message() {
        login("sova")
        // Compose's own wait polls the node tree until the error text is shown, with a 5-second
        // limit.
        rule.waitUntilAtLeastOneExists(hasText("Неверный логин, пароль или PIN"), 5_000)
        assertFalse(done)
    }

    @Test fun registrationLogsIn() {
        register("papa")
        waitUntil { done }
    }

    @Test fun registrationErrorKeepsTheForm() {
        register("mama")
        rule.waitUntilAtLeastOneExists(hasText("Проверьте правильность заполнения"), 5_000)
        // The typed login is still in its field and the button is still shown, so a failed
        // registration leaves the form in place.
        rule.onNodeWithText("mama").assertExists()
        rule.onNodeWithText("Зарегистрироваться").assertExists()
        assertFalse(done)
    }

    @Test fun childLoginWithLowerCaseCode() {
        show { KidLoginScreen(vm, onKidLogin = { done = true }, onBackToLogin = {}) }
        // A lower-case family code must still sign the child in.
        type("Код семьи", "sova42"); type("PIN", "1234"); click("Войти")
        waitUntil { done }
    }
}
