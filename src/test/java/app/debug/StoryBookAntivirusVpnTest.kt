package app.debug

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import app.config.EndpointRegistry
import app.config.FLAVOR
import app.config.buildFlavor
import app.di16.appModule
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import debugpanel.noop.NoOpDebugPanelGateway
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import testing.AppStartTest
import testing.appKoin
import testing.deviceOnline

/**
 * The storybook's antivirus and VPN screen sections, in the flavour with the debug panel (chosen
 * here): each opens a scenario on the built screen's body with the scenario's values.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StoryBookAntivirusVpnTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    override fun tearDown() {
        buildFlavor = FLAVOR
        runBlocking { EndpointRegistry.launchUpdates(NoOpDebugPanelGateway()).join() }
        activity?.close()
        super.tearDown()
    }

    /** The panel opened from the settings root's debug entry, then the storybook's [section]. */
    private fun openSection(section: String) {
        deviceOnline(app, server)
        buildFlavor = "productionWithDebugPanel"
        appKoin().loadModules(listOf(appModule), createEagerInstances = true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        shows(text(R.string.intro_step_0_title))
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.debug_panel))
        // Its row lies below the panel's screen: its own click.
        shows(text(R.string.story_book_title))
        compose.onNode(hasText(text(R.string.story_book_title)).and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
        tap(section)
    }

    @Test
    fun theAntivirusSectionOpensAScanOnTheScanningScreensBody() {
        openSection("antivirus")
        tap("Scanning Screen - Scanning with Threats Detected")
        shows(app.getString(R.string.threatsDetectedTitle, "1"))
    }

    @Test
    fun theVpnScreenSectionOpensASampleOnTheMainScreensBody() {
        openSection("vpn screen")
        tap("MainScreen - Connected")
        shows(app.getString(R.string.main_ip_address, "123.45.67.89"))
    }
}
