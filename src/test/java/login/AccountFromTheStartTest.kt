package login

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.backend.AccountRoutes
import testing.SilentAnalytics
import testing.deviceOnline
import testing.startActivity
import testing.AppStartTest
import token.TokenGateway

/**
 * The account's walk from the program's start, under the Application's modules: MainActivity's
 * splash and intro, the first paywall's "Continue with limits" (a tall screen: on the default one
 * its close button lies under its plates), the bottom bar's settings tab, its auth plate's sign-up
 * (an account on the backend replacement), the profile plate's My Account with the plan, its
 * log-out, and sign-in again with the same account.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountFromTheStartTest : AppStartTest() {
    private fun type(field: String, text: String) = compose.onNode(hasSetTextAction().and(hasText(field))).performTextInput(text)

    private fun signedIn() = runBlocking { GlobalContext.get().get<TokenGateway>().tokenFlow.first() }.orEmpty().startsWith("Bearer ")

    @Test
    fun fromTheStartAUserSignsUpInTheSettingsSeesThePlanInMyAccountSignsOutThereAndSignsInAgain() {
        deviceOnline(app, server)
        // The store's services are on the device, so the launch loads the plans' catalogue.
        testing.playServicesOn(app)
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } }))
        val activity = startActivity(MainActivity::class.java)
        shows(text(R.string.intro_step_0_title))
        tap(text(R.string.introSecondAction))
        tap(text(R.string.paywall_blur_button))
        // With no account, the VPN tab's location card opens the location list, with the catalogue that the launch loaded.
        tap(text(R.string.optimal_location_name))
        shows("All locations")
        shows("Amsterdam")
        compose.runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }
        tap(text(R.string.bottom_bar_settings))
        tap(text(R.string.sign_up))
        type(text(R.string.sign_up_email_label), "kim@example.com")
        type(text(R.string.sign_up_password_label), "secret-pass")
        tap(text(R.string.create_account))
        // Signed up, back on the bottom bar: the settings tab's root says the new account has no plan, and its profile plate opens My Account.
        tap(text(R.string.bottom_bar_settings))
        shows("No plan")
        tap("kim@example.com")
        assertNotNull(server.route(AccountRoutes::class.java).account("kim@example.com"))
        assertTrue(signedIn())
        // There the plan's plate says the same (its device slots are loaded for an active plan only), and the annual plan is offered at its yearly price.
        shows("No VPN plan")
        shows("Only $49.99 a year")
        tap(text(R.string.logout_item))
        shows(text(R.string.forgot_password))
        assertFalse(signedIn())
        type(text(R.string.email), "kim@example.com")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("secret-pass")
        tap(text(R.string.sign_in))
        tap(text(R.string.bottom_bar_settings))
        shows("kim@example.com")
        assertTrue(signedIn())
    }
}
