package app.debug

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import app.config.FLAVOR
import app.config.buildFlavor
import app.di16.appModule
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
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
 * The storybook's "my account" and "settings" sections, in the flavour with the debug panel: each
 * lists its scenarios and opens one on the built screen's body with the scenario's values.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StoryBookAccountAndSettingsTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    override fun tearDown() {
        buildFlavor = FLAVOR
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
        // Its row lies below the panel's screen: its own click.
        shows(text(R.string.story_book_title))
        compose.onNode(hasText(text(R.string.story_book_title)).and(hasClickAction())).performSemanticsAction(SemanticsActions.OnClick)
        tap(section)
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
}
