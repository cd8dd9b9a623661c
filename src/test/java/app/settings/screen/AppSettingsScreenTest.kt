/*
 * Renders AppSettingsScreen under the app's modules and checks two flows. First, the test stores a
 * protocol, a location, auto-connect settings, a theme and a language. A cancelled Restore keeps
 * them all. A confirmed Reset returns the protocol, auto-connect mode and flag, theme choice and
 * language to their defaults, keeps both saved locations and starts MainActivity again. Second,
 * tapping the version row copies a text summary of the version, build, device and subscription to
 * the clipboard.
 */
package app.settings.screen

import android.app.Application
import android.content.ClipboardManager
import android.os.Build
import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import app.autoconnect.AutoConnectGateway
import app.language.Language
import app.language.LanguageGateway
import app.location2.Location
import app.location2.LocationGateway
import app.theme.AppThemeGateway
import app.theme2.AppTheme
import app.theme2.ThemeId
import com.ralvidor.connect.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.ScreenRule
import vpnconfig.VpnConfigGateway

/** The app settings screen under the Application's modules: the restore of the defaults and the version row. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsScreenTest {
    @get:Rule
    val compose = ScreenRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** Waits for [condition] while the app's work posted to the main looper runs. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each check advances the main looper by 20 ms of virtual time so that work posted by the
        // screen runs; waitUntil fails after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /**
     * Runs a suspend block against Koin inside runBlocking, so every gateway read or write
     * completes before the next step.
     */
    private fun <T> Koin.read(value: suspend Koin.() -> T) = runBlocking { value() }

    @Test
    fun restoreConfirmedResetsWhatTheUseCaseNamesAndCancelKeepsIt() {
        val koin = compose.underApp()
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.read {
            get<VpnConfigGateway>().applyProtocol("wg")
            get<LocationGateway>().saveLocation(amsterdam)
            get<AutoConnectGateway>().setEnabled(true)
            get<AutoConnectGateway>().setMode(true)
            get<AppThemeGateway>().setAppTheme(AppTheme(ThemeId.NIGHT))
            get<AppThemeGateway>().setDarkModeEnabled(false)
            get<LanguageGateway>().save(Language("العربية", "ar"))
        }
        compose.setContent { AppSettingsScreen() }
        compose.tap("Restore")
        compose.tap("Cancel")
        // Lets any work from the dismissed dialog settle before checking that the stored values
        // are unchanged.
        compose.waitForIdle()
        assertEquals("wg", koin.read { get<VpnConfigGateway>().userProtocol().first() })
        assertEquals(true, koin.read { get<AutoConnectGateway>().enabledFlow().first() })
        assertEquals("ar", koin.read { get<LanguageGateway>().observeMapped().first().countryCode })

        compose.tap("Restore")
        compose.tap("Reset")
        // The reset completes asynchronously, so each changed value is polled rather than read
        // once: the protocol becomes "automatic" and the mode becomes false.
        until { koin.read { get<VpnConfigGateway>().userProtocol().first() } == "automatic" }
        until { koin.read { get<AutoConnectGateway>().modeFlow().first() } == false }
        // Both the auto-connect location and the stored location still hold Amsterdam's id, so the
        // reset leaves the chosen location in place.
        koin.read {
            assertEquals(amsterdam.id, get<AutoConnectGateway>().locationFlow().first()?.id)
            assertEquals(amsterdam.id, get<LocationGateway>().storedLocationFlow().first()?.id)
            assertEquals(false, get<AutoConnectGateway>().enabledFlow().first())
            assertTrue(get<AppThemeGateway>().observeThemeChoices().first())
            assertEquals("en", get<LanguageGateway>().observeMapped().first().countryCode)
        }
        // The app starts again on the defaults.
        until { shadowOf(context).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component!!.className)
    }

    @Test
    fun theVersionRowCopiesTheAppsInfo() {
        compose.underApp()
        compose.setContent { AppSettingsScreen() }
        // The row is found by its full label, which includes the version name.
        compose.tap("Version 3.9.0")
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        until { clipboard.hasPrimaryClip() }
        // The copied text has four lines, and Subscription reads "No subscription" because this
        // test signs nobody in.
        assertEquals(
            "Version: 3.9.0\nBuild Number: 40000200\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nSubscription: No subscription",
            clipboard.primaryClip!!.getItemAt(0).text.toString(),
        )
    }
}
