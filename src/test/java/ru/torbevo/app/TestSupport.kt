package ru.torbevo.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import ru.torbevo.stub.StubServer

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
