package login

import testing.ScreenRule
import android.app.Application
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.task.LocalAccountSource
import feature.BottomBarHolderApi
import kotlinx.serialization.Serializable
import org.koin.dsl.module
import oz.CancelFlowRouteProvider
import stubs.backend.AccountRoutes
import webview.api.SupportDialogArgs
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.auth.RegistrationUseCase
import app.navigation2.FeatureNavigatorImpl
import app.navigation2.FeatureNavigatorViewModel
import app.navigation2.NavTypeProvider
import auth.AccountFlowTest
import cloaking.CloakingGateway
import com.constant.NavigationType
import com.ralvidor.connect.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sign-in screen on the account flow's sign-in service (the backend replacement) and gateways. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInScreenTest {
    private val accounts = AccountFlowTest()
    @get:Rule
    val composeRule = ScreenRule()

    @Before
    fun setUp() = accounts.setUp()

    @After
    fun tearDown() = accounts.tearDown()

    /** The routes the auth screens ask for: the graphs that serve them are other screens' (main, web page, paywall). */
    private val routes = mutableListOf<String>()

    private inline fun <reified T> routesOf(): T = accounts.fake { method -> NavTypeProvider { routes += method.name; OtherGraph } }

    private fun shows(text: String) = composeRule.waitUntil(10_000) { composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) = composeRule.onNode(hasText(text).and(hasClickAction())).performScrollTo().performClick()

    private fun type(field: String, text: String) = composeRule.onNode(hasSetTextAction().and(hasText(field))).performTextInput(text)

    // The view models post their success to the main looper, which the compose rule leaves paused.
    private fun waitForRoute(name: String) = composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); name in routes }

    @Test
    fun theSignInScreenShowsItsMessagesAndGoesToMainOnceSignedIn() {
        runBlocking { accounts.koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("ida@example.com", "secret-pass")).await() }
        val viewModel = SignInViewModel(accounts.koin.get(), accounts.credentials(), accounts.koin.get(), accounts.koin.get<CloakingGateway>()).also { accounts.screenModels += it }
        composeRule.setContent {
            LoginScreen(NavigationType.SIGN_IN, viewModel = viewModel, signUpDirections = routesOf(), mainDirections = routesOf(),
                webDirections = routesOf(), navigator = FeatureNavigatorViewModel(FeatureNavigatorImpl()))
        }

        tap(accounts.app.getString(R.string.sign_in))
        shows(accounts.app.getString(R.string.error_fields_empty))
        type(accounts.app.getString(R.string.email), "ida@example.com")
        type(accounts.app.getString(R.string.password), "not-her-pass")
        tap(accounts.app.getString(R.string.sign_in))
        shows("Incorrect email or password.")
        viewModel.onPasswordChange("secret-pass")
        tap(accounts.app.getString(R.string.sign_in))
        waitForRoute("createBottomBar")
        assertTrue(runBlocking { accounts.tokens.tokenFlow.first() }!!.startsWith("Bearer "))
    }

    /** The auth graph as the root NavHost holds it, started at [start] of the auth API. */
    private fun showAuthGraph(start: LocalAccountSource.() -> NavTypeProvider) {
        // The graphs of the other parts that the auth screens lead to (main, web page, paywall).
        accounts.koin.loadModules(listOf(module {
            single<BottomBarHolderApi> { routesOf() }
            single<SupportDialogArgs> { routesOf() }
            single<CancelFlowRouteProvider> { routesOf() }
        }))
        val auth = accounts.koin.get<LocalAccountSource>()
        composeRule.setRootContent { navController ->
            NavHost(navController, startDestination = auth.start().route()) {
                auth.addGraph(this, navController, Modifier)
                composable<OtherGraph> { }
            }
        }
    }

    @Test
    fun theAuthGraphLeadsFromSignInToSignUpAndTheNewAccountGoesToMain() {
        showAuthGraph { signIn(NavigationType.MAIN.name, false) }

        tap(accounts.app.getString(R.string.sign_up))
        shows(accounts.app.getString(R.string.sign_up_have_account))
        type(accounts.app.getString(R.string.sign_up_email_label), "kim@example.com")
        type(accounts.app.getString(R.string.sign_up_password_label), "secret-pass")
        tap(accounts.app.getString(R.string.create_account))
        waitForRoute("createBottomBar")
        assertTrue(accounts.server.route(AccountRoutes::class.java).account("kim@example.com") != null)
    }

    @Test
    fun theForcedLogOutNoticeLeadsToSignIn() {
        showAuthGraph { forceLogOut() }

        shows(accounts.app.getString(R.string.zenve_vo_message))
        composeRule.onNode(hasText(accounts.app.getString(R.string.zenve_vo_login_button)).and(hasClickAction())).performClick()
        shows(accounts.app.getString(R.string.forgot_password))
    }
}

/** Where the routes of the other parts' graphs lead in these tests. */
@Serializable
internal object OtherGraph
