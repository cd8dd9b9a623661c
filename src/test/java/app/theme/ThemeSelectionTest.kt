/*
 * Joins a ThemePreferenceRepository over an encrypted preference store through a
 * RepositoryDelegate and uses the result as the AppThemeGateway. The tests check what observeTheme
 * and observeThemeChoices emit before and after writes. Each read takes only the first value of a
 * flow, so it checks the stored state at that moment, not a stream of updates.
 */
package app.theme

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.preferences.EncryptedPreferenceStoreFactory
import app.repository2.RepositoryDelegate
import app.theme2.AppTheme
import app.theme2.ThemeId
import crypto.KeystoreCipher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import theme.Palette
import themes.LightTheme
import themes.NightTheme
import themes.OldTheme

/** The theme setting as the theme module joins it: gateway, store, preferences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ThemeSelectionTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = EncryptedPreferenceStoreFactory(KeystoreCipher()).createPreferenceStore(context, "theme_prefs", true)
    private val gateway: AppThemeGateway = RepositoryDelegate(ThemePreferenceRepository(store))

    @Test
    fun chosenThemeIsTheOneShownAndTheOldThemeWithoutAChoice() = runBlocking {
        // With nothing stored yet, the theme read is OldTheme.
        assertTrue(gateway.observeTheme().first() is OldTheme)
        // With no stored flag the theme follows the system from API 29 on.
        assertTrue(gateway.observeThemeChoices().first())

        gateway.setAppTheme(AppTheme(ThemeId.NIGHT))
        // Storing false here is what makes the later observeThemeChoices read false, against true
        // when no flag was stored.
        gateway.setDarkModeEnabled(false)
        val night = gateway.observeTheme().first()
        assertTrue(night is NightTheme)
        // The night theme must carry the night palette, not only the right type.
        assertEquals(Palette.NIGHT, night.palette())
        assertFalse(gateway.observeThemeChoices().first())

        gateway.setAppTheme(AppTheme(ThemeId.LIGHT))
        assertTrue(gateway.observeTheme().first() is LightTheme)
    }

    @Test
    fun unknownStoredIndexFallsBackToTheOldTheme() = runBlocking {
        // The raw index 7 is written straight under field_selected_theme; the test expects it to
        // match no theme, so the read falls back to OldTheme instead of failing.
        store.putValue("field_selected_theme", 7)
        assertTrue(gateway.observeTheme().first() is OldTheme)
    }
}
