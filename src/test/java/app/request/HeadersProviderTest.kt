/*
 * Starts Koin with the network, storage and localization modules. It checks that the header map
 * from ResultHandler.handle carries an Accept-Language equal to the saved language code, and "en"
 * when none is stored. Each handle() call is made after the gateway changes, so the header follows
 * the current stored language.
 */
package app.request

import testing.stopAppKoin
import android.app.Application
import app.event.handler.ResultHandler
import app.language.Language
import app.language.LanguageGateway
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import localization.localizationModule
import network.networkModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.storageModule

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadersProviderTest {
    @After
    fun tearDown() {
        // The global context must be ended before the next test, since startKoin refuses to start
        // when one is already running.
        stopAppKoin()
    }

    @Test
    fun acceptLanguageFollowsThePickedLanguageAndFallsBackToTheDefault() = runBlocking {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModule, storageModule, localizationModule)
        }
        val koin = GlobalContext.get()
        val gateway = koin.get<LanguageGateway>()
        assertNull(gateway.observe().first())
        assertEquals("en", koin.get<ResultHandler>().handle()["Accept-Language"])

        // After saving "ko" the next handle() returns "ko"; clear() brings back both the null
        // language and the "en" header.
        gateway.save(Language("한국어", "ko"))
        assertEquals("ko", koin.get<ResultHandler>().handle()["Accept-Language"])
        gateway.clear()
        assertNull(gateway.observe().first())
        assertEquals("en", koin.get<ResultHandler>().handle()["Accept-Language"])
    }
}
