/*
 * Runs the auth screens on the Application's Koin modules, with the device online against
 * ScreenRule's backend stub. The bottom bar holder is replaced by a stub whose only route is
 * OtherGraph, so reaching that route means sign-in finished. The first test starts at the root
 * content and walks the intro into sign-in. It checks the empty-field and wrong-password errors
 * before a correct password stores a Bearer token. The second test builds a NavHost from
 * LocalAccountSource's graph at a chosen start destination. Each test calls online() before
 * setting any content.
 */
package login

import android.os.Looper
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.test.core.app.ApplicationProvider
import app.navigation2.NavTypeProvider
import app.navigation2.RouteFactory
import app.task.LocalAccountSource
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import feature.BottomBarHolderApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.OtherGraph
import testing.ScreenRule
import testing.deviceOnline
import testing.signUp
import token.TokenGateway

/** The auth screens under the Application's modules, against the sign-in service's replacement (the backend replacement). */
@RunWith(RobolectricTestRunner::class)
class SignInScreenTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    /** The main screen (the bottom bar holder, the main part's; see MainScreenTest): here only the route that a signed-in user reaches. */
    private object MainScreen : BottomBarHolderApi {
        // Registers an empty screen at OtherGraph; the tests only check that navigation lands
        // there.
        override fun addToNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
            navGraphBuilder.composable<OtherGraph> { }
        // Every tab resolves to the same OtherGraph route, whatever the tab string.
        override fun createBottomBar(tab: String) = RouteFactory { OtherGraph }
    }

    /** The device online; the main screen is another part's graph. */
    private fun online(): Koin = composeRule.underApp {
        // Overrides the main part's bottom bar holder for these tests. The device is then put
        // online against the rule's own server.
        single<BottomBarHolderApi> { MainScreen }
    }.also { deviceOnline(app, composeRule.server) }

    private fun text(id: Int) = app.getString(id)

    // The auth forms scroll; the intro and the notice don't.
    private fun tap(text: String) = composeRule.onNode(hasText(text).and(hasClickAction()))
        .apply { runCatching { performScrollTo() } }.performClick()

    private fun type(field: String, text: String) = composeRule.onNode(hasSetTextAction().and(hasText(field))).performTextInput(text)

    /**
     * Idles the main looper on each poll and passes once the current route equals OtherGraph's
     * qualified name; it gives up after 20 seconds.
     */
    private fun reachesMain() = composeRule.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        composeRule.navController.currentDestination?.route == OtherGraph::class.qualifiedName
    }

    /**
     * Signed in means the stored token begins with "Bearer "; a null token becomes empty and
     * counts as signed out.
     */
    private fun Koin.signedIn() = runBlocking { get<TokenGateway>().tokenFlow.first() }.orEmpty().startsWith("Bearer ")

    @Test
    fun fromTheStartTheIntroLeadsToSignInWhichRefusesEmptyFieldsAndAWrongPasswordThenSignsIn() {
        val koin = online()
        // The account exists on the stub before any screen starts, so only the password decides
        // the sign-in.
        signUp(composeRule.server, "ida@example.com")
        composeRule.setRootContent()
        // The intro carousel's third Continue leads to sign-in.
        for (page in listOf(R.string.intro_step_0_title, R.string.intro_step_1_title, R.string.intro_step_2_title)) {
            composeRule.shows(text(page))
            // introFirstAction is the carousel's forward button; the third tap leaves the carousel
            // for sign-in.
            tap(text(R.string.introFirstAction))
        }
        // The forgot-password link marks the sign-in form.
        composeRule.shows(text(R.string.forgot_password))

        tap(text(R.string.sign_in))
        // Both fields empty gives one message and only the password empty gives another, so the
        // email is typed between the two taps.
        composeRule.shows(text(R.string.error_fields_empty))
        type(text(R.string.email), "ida@example.com")
        tap(text(R.string.sign_in))
        composeRule.shows(text(R.string.error_password_empty))
        // The password field, the second one.
        composeRule.onAllNodes(hasSetTextAction())[1].performTextInput("not-her-pass")
        tap(text(R.string.sign_in))
        composeRule.shows("Incorrect email or password.")
        assertTrue(!koin.signedIn())
        // performTextReplacement replaces the wrong password instead of appending to it.
        composeRule.onAllNodes(hasSetTextAction())[1].performTextReplacement("password1")
        tap(text(R.string.sign_in))
        reachesMain()
        assertTrue(koin.signedIn())
    }

    /** The auth graph as the root NavHost holds it, started at [start]. */
    private fun showAuthGraph(start: LocalAccountSource.() -> NavTypeProvider): Koin {
        // start is called on the LocalAccountSource instance, so the caller picks one of its
        // destinations, for example forceLogOut().
        val koin = online()
        val auth = koin.get<LocalAccountSource>()
        composeRule.setRootContent { navController ->
            NavHost(navController, startDestination = auth.start().route()) {
                auth.addGraph(this, navController, Modifier)
                // The main screen's graph sits beside the auth graph, so navigation out of auth
                // has a destination.
                MainScreen.addGraph(this, navController, Modifier)
            }
        }
        return koin
    }

    @Test
    fun theForcedLogOutNoticeLeadsToSignIn() {
        showAuthGraph { forceLogOut() }

        // The notice shows first because the graph starts at forceLogOut's destination.
        composeRule.shows(text(R.string.zenve_vo_message))
        tap(text(R.string.zenve_vo_login_button))
        composeRule.shows(text(R.string.forgot_password))
    }
}
