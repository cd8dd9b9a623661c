package app.debug

import androidx.activity.ComponentDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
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
import org.robolectric.shadows.ShadowDialog
import testing.AppStartTest
import testing.appKoin
import testing.deviceOnline

/**
 * The storybook's sections, in the flavour with the debug panel (chosen here): each lists its
 * scenarios and opens one on the built screen's body with the scenario's values.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StoryBookSectionsTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    override fun tearDown() {
        buildFlavor = FLAVOR
        runBlocking { EndpointRegistry.launchUpdates(NoOpDebugPanelGateway()).join() }
        activity?.close()
        super.tearDown()
    }

    /** The settings root's debug entry, then the panel's storybook entry, then [section]. */
    private fun openSection(section: String) {
        deviceOnline(app, server)
        buildFlavor = "productionWithDebugPanel"
        appKoin().loadModules(listOf(appModule), createEagerInstances = true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.debug_panel))
        // Rows below the screen's end: their own click.
        open(text(R.string.story_book_title))
        tap(section)
    }

    private fun open(row: String) {
        shows(row)
        compose.onNode(hasText(row).and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun theMyAccountSectionOpensAnAccountScenario() {
        openSection("my account")
        // A guest's account: the create-account entry shows.
        tap("Account - Freemium - Not Logged In")
        shows(text(R.string.create_account_item_prefix) + " " + text(R.string.create_account_item_suffix))
    }

    @Test
    fun theSettingsSectionOpensASettingsRootScenario() {
        openSection("settings")
        // A signed-in free account: its profile plate with the address, and the upgrade plate.
        tap("Settings - Freemium - Logged In")
        shows("user@example.com")
        shows(text(R.string.upgrade_title))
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

    @Test
    fun theCommonPaywallsSectionOpensTheWinbackOfferAndTheSecondStep() {
        openSection("common paywalls")
        // The win-back offer's body with the scenario's countdown and price.
        open("Winback - Medium Screen - Default")
        shows("14:30")
        shows("1430$")
        // Back closes the scenario for the list; the second step shows its price a week.
        activity!!.get().onBackPressedDispatcher.onBackPressed()
        open("SecondStepPaywall - No Restore")
        shows(app.getString(R.string.paywall_price_per_period, "$9.99"))
    }

    @Test
    fun theAuthSectionOpensTheSignInAndSignUpBodies() {
        openSection("auth")
        // The sign-in body with the scenario's e-mail, in the preview's window; back closes it.
        open("SignIn - Email Error with Snackbar")
        shows("invalid@")
        compose.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        open("SignUp - Default State")
        shows("test@example.com")
    }
}
