/*
 * Drives sign-in against the stub server, both through AuthViewModel and straight through the
 * repository's API, then checks the stored role and tokens and the requests the stub recorded. The
 * view-model tests start an async call with a callback and spin waitUntil until the callback flag
 * or the error field changes. The direct API tests run inside runBlocking. parentTokens gives the
 * refresh and header tests a stored token pair to start from, and each test begins from the stub's
 * seed and an empty token store.
 */
package ru.torbevo.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import ru.torbevo.app.data.api.Role
import ru.torbevo.app.data.model.ApiResult
import ru.torbevo.app.data.model.KidAction
import ru.torbevo.app.data.model.KidLoginRequest
import ru.torbevo.app.data.model.LoginRequest
import ru.torbevo.app.data.repo.TorbevoRepository
import ru.torbevo.app.data.repo.apiCall
import ru.torbevo.app.logic.AuthViewModel

/** Sign-in: AuthViewModel and the app's HTTP client against the stub. */
@RunWith(AndroidJUnit4::class)
class SignInTest : StubTest() {
    /**
     * Created lazily on first use inside a test, after the base rules have reset the stub and
     * cleared the token store.
     */
    private val vm by lazy { AuthViewModel.Factory(app.repo, app.tokens).create(AuthViewModel::class.java) }
    /**
     * Only the success callbacks set this, so it stays false when a login or registration fails.
     */
    private var done = false

    /**
     * Logs the parent in without the view model and saves the access and refresh tokens. It
     * returns the login response so a caller can keep the old access token for comparison.
     */
    private fun parentTokens() = runBlocking {
        app.repo.api.login(LoginRequest("mama", "sova2024")).also { app.tokens.saveParentTokens(it.access, it.refresh) }
    }

    @Test fun parentLogin() {
        // Spaces around the login name still lead to a successful sign-in, so the view model trims
        // the name before sending it.
        vm.login(" mama ", "sova2024") { done = true }
        waitUntil { done }
        assertEquals(Role.PARENT, app.tokens.role())
        assertNotNull(stub.family.access[app.tokens.accessToken()])
    }

    @Test fun wrongPasswordShowsTheMessage() {
        vm.login("mama", "sova") { done = true }
        // Waits for the finished, failed state rather than for the callback, which a failure never
        // fires.
        waitUntil { !vm.busy && vm.error != null }
        assertEquals("Неверный логин, пароль или PIN", vm.error)
        assertFalse(done)
    }

    @Test fun registrationLogsIn() {
        // A successful registration must be followed by a token request, as the order of the
        // recorded paths shows.
        vm.register("papa", "owl-owl", "Иван", "", "") { done = true }
        waitUntil { done }
        assertEquals(listOf("auth/register/", "auth/token/"), stub.requests.map { it.path })
        assertEquals(Role.PARENT, app.tokens.role())
    }

    @Test fun registrationErrorKeepsItsMessage() {
        // The login name is already taken in the seed, so registration fails and no token is
        // stored.
        vm.register("mama", "owl-owl", "", "", "") { done = true }
        waitUntil { vm.error != null }
        assertEquals("Проверьте правильность заполнения", vm.error)
        assertEquals(Role.NONE, app.tokens.role())
    }

    @Test fun childLoginTrimsAndUppercasesTheCode() {
        // A lower-case code with spaces is still accepted by the stub, so the code is trimmed and
        // upper-cased before it is sent.
        vm.kidLogin(" sova42 ", "5678") { done = true }
        waitUntil { done }
        assertEquals(Role.KID, app.tokens.role())
        assertEquals("Петя", stub.family.deviceKid(app.tokens.deviceToken())?.name)
    }

    /**
     * After the stub expires every access token, one overview call must give a 401, then one
     * refresh, then a retried 200, and leave a new access token stored.
     */
    @Test fun expiredAccessIsRefreshedOnceAndRetried() = runBlocking {
        val old = parentTokens().access
        stub.expireAccessTokens()
        assertEquals(ApiResult.Ok::class, apiCall { app.repo.api.overview() }::class)
        assertEquals(1, stub.refreshCount)
        assertEquals(listOf(401, 200), stub.requests.filter { it.path == "overview/" }.map { it.status })
        assertNotEquals(old, app.tokens.accessToken())
    }

    @Test fun deviceTokenWinsOverBearer() = runBlocking {
        parentTokens()
        app.tokens.saveKidToken(app.repo.api.kidLogin(KidLoginRequest("SOVA42", "1234")).token)
        app.repo.api.kidDashboard()
        // drop(1) skips the parent login made by parentTokens, leaving the child login and then
        // the dashboard request.
        val (login, dashboard) = stub.requests.drop(1)
        assertNull(login.bearer) // the login paths go out without credentials
        // With both tokens stored, the dashboard request carries only the device token and no
        // bearer header.
        assertEquals(app.tokens.deviceToken() to null, dashboard.deviceToken to dashboard.bearer)
    }

    @Test fun apiCallMapsHttpAndNetworkErrors() = runBlocking {
        // Asking to put 36 points in with only 35 available is refused, and apiCall turns that
        // refusal into Err with the server's validation text.
        app.tokens.saveKidToken(app.repo.api.kidLogin(KidLoginRequest("SOVA42", "5678")).token)
        // Петя has 35 points
        assertEquals(ApiResult.Err("Проверьте правильность заполнения"),
            apiCall { app.repo.api.kidContribute(KidAction(goal = 2, amount = 36)) })
        // Only the freshly built TorbevoRepository below is expected to pick up this changed URL,
        // while app.repo keeps pointing at the stub.
        System.setProperty("torbevo.baseUrl", "http://127.0.0.1:1/api/v1/") // nothing listens there
        try {
            assertEquals(ApiResult.Err("Нет соединения с сервером"), apiCall { TorbevoRepository(app.tokens).api.appVersion() })
        } finally {
            // Restores the stub URL even when the assertion fails, so the later tests in the class
            // still reach the stub.
            System.setProperty("torbevo.baseUrl", StubRule.baseUrl)
        }
    }
}
