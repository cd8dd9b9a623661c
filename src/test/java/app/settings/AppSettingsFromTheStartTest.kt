package app.settings

import android.os.Looper
import android.view.View
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import app.theme.AppThemeGateway
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import themes.NightTheme
import logger.AnalyticsLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.deviceOnline
import testing.stopApp

/**
 * The app settings from the program's start, under the Application's modules: the settings tab's
 * "App" row opens them; a language and a theme picked there apply to MainActivity (its locale and
 * layout direction, its palette) and stay after the activity restarts; the tab's Help row opens help.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppSettingsFromTheStartTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)
    private lateinit var activity: ActivityController<MainActivity>

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        activity.close()
        stopApp(server)
    }

    private fun text(id: Int) = app.getString(id)

    private fun shows(text: String) = compose.waitUntil(30_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) {
        shows(text)
        compose.onAllNodes(hasText(text).and(hasClickAction()))[0].performClick()
    }

    /** The activity's layout turns right to left (as it follows the picked language), and its locale is Arabic. */
    private fun appliesArabic(activity: MainActivity) {
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            activity.window.decorView.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
        assertEquals("ar", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun theSettingsOpenTheAppSettingsWhoseLanguageAndThemeApplyAndStayAfterARestartAndHelp() {
        deviceOnline(app, server)
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } }))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shows(text(R.string.intro_step_0_title))
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.app_settings))
        // The language row opens the language list; a pick goes back to the app settings.
        tap(text(R.string.languages_title))
        shows("English")
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("العربية"))
        tap("العربية")
        shows("العربية")
        appliesArabic(activity.get())
        // The theme row opens the theme picker, which follows the device until a theme is picked.
        shows(text(R.string.theme_auto))
        tap(text(R.string.theme_selector_title))
        tap(text(R.string.theme_night))
        compose.waitUntil(10_000) { // stored (the picker's view model stores it while the picker is open)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            runBlocking { GlobalContext.get().get<AppThemeGateway>().observeTheme().first() } is NightTheme
        }
        activity.get().onBackPressedDispatcher.onBackPressed()
        shows(text(R.string.theme_night)) // the app settings' theme row names the app's theme
        // A restart of the activity: the new one applies both again.
        activity.recreate()
        shows(text(R.string.app_settings_title))
        shows("العربية")
        shows(text(R.string.theme_night))
        appliesArabic(activity.get())
        // Back on the settings tab, its Help row opens the help screen, whose FAQ opens the help centre.
        activity.get().onBackPressedDispatcher.onBackPressed()
        tap(text(R.string.help))
        tap(text(R.string.faq))
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(app).nextStartedActivity?.component?.className == guide.HelpCenterActivity::class.java.name
        }
    }
}
