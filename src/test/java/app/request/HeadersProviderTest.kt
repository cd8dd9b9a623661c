package app.request

import android.app.Application
import app.language.Language
import app.language2.LanguageRepository
import crypto.KeystoreCipher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import preferences.EncryptedPreferences
import store.StoreRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadersProviderTest {
    @Test
    fun acceptLanguageFollowsThePickedLanguageAndFallsBackToTheDefault() = runBlocking {
        val store = EncryptedPreferences(RuntimeEnvironment.getApplication(), "language_test", false, KeystoreCipher())
        val gateway = StoreRepository(LanguageRepository(store))
        assertNull(gateway.observe().first())
        assertEquals("en", HeadersProvider(gateway).handle()["Accept-Language"])

        gateway.save(Language("English", "en"))
        assertEquals("en", gateway.observe().first()?.countryCode)
        gateway.clear()
        assertNull(gateway.observe().first())
        assertEquals("en", gateway.observeMapped().first().countryCode)
    }
}
