package ru.torbevo.app

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import ru.torbevo.app.logic.AuthViewModel
import ru.torbevo.app.logic.UiState
import ru.torbevo.stub.StubServer
import java.time.Duration

/**
 * The stub server of stubs/ for a test class, with `torbevo.baseUrl` (TorbevoApi.BASE_URL) pointing
 * at it. Robolectric creates TorbevoApp, which reads that URL, before any rule runs: so [start] runs
 * from @BeforeClass (see [StubTest]); the rule puts the stub back to its seed before each test.
 */
class StubRule : ExternalResource() {
    val stub: StubServer get() = checkNotNull(server) { "StubRule.start() was not called" }

    override fun before() {
        stub.reset()
        // DataStore keeps one instance per JVM, so tokens of an earlier test would still be there
        runBlocking { ApplicationProvider.getApplicationContext<TorbevoApp>().tokens.clear() }
    }

    companion object {
        private var server: StubServer? = null
        lateinit var baseUrl: String
            private set

        fun start() {
            server = StubServer().also { baseUrl = it.start() }
            System.setProperty("torbevo.baseUrl", baseUrl)
        }

        fun stop() { server?.stop(); server = null }
    }
}

/** Base of the tests against the stub: [app] as the app builds it, [stub] fresh from its seed. */
abstract class StubTest {
    @get:Rule val stubRule = StubRule()
    val stub: StubServer get() = stubRule.stub
    val app: TorbevoApp get() = ApplicationProvider.getApplicationContext()

    /** Signs in through the app's AuthViewModel: the parent mama, or with [kidPin] a child of SOVA42. */
    fun signIn(kidPin: String? = null) {
        val vm = AuthViewModel.Factory(app.repo, app.tokens).create(AuthViewModel::class.java)
        var done = false
        if (kidPin == null) vm.login("mama", "sova2024") { done = true } else vm.kidLogin("SOVA42", kidPin) { done = true }
        waitUntil { done }
    }

    companion object {
        @JvmStatic @BeforeClass fun startStub() = StubRule.start()
        @JvmStatic @AfterClass fun stopStub() = StubRule.stop()
    }
}

/**
 * Idles the main looper (Dispatchers.Main, where view models run; paused under Robolectric) until
 * [done] holds, while network answers arrive on OkHttp's threads.
 */
fun waitUntil(timeoutMs: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "not done within $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Fires the view models' delays (live polls) due within [ms] on the paused main looper. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** The loaded value of a view model's state; null while loading or on error. */
val <T> StateFlow<UiState<T>>.data: T? get() = (value as? UiState.Data)?.value

/** Compose test rules host a screen in ComponentActivity, which the app's manifest does not declare. */
class ComposeHost : ExternalResource() {
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<TorbevoApp>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}
