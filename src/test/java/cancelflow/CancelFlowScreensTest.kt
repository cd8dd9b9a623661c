package cancelflow

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.navigation2.NavTypeProvider
import com.constant.NavigationType
import androidx.test.core.app.ApplicationProvider
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import logger.AnalyticsLogger
import navhost.AppNavHost
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import oz.CancelFlowRouteProvider
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.stopApp

/**
 * Under the Application's modules, the subscription graph's screens in the root NavHost: the cancel
 * flow (are-you-sure, a reason, the feedback step with no discount offered, then the last step,
 * which opens the store's subscriptions page) and the animation after the switch to the trial.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CancelFlowScreensTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)
    private val composeRule = createComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(composeRule)

    @After
    fun tearDown() {
        stopApp(server)
    }

    private fun shows(text: String) = composeRule.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private lateinit var navController: NavHostController

    /** The app's root host; the launch's routing first takes a fresh install to the intro, and [route] opens over it. */
    private fun open(route: (CancelFlowRouteProvider) -> NavTypeProvider) {
        RestSettings.baseUrl = server.baseUrl()
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } }))
        lateinit var navigator: FeatureNavigatorViewModel
        composeRule.setContent {
            navController = rememberNavController()
            navigator = koinViewModel(qualifier = named("root"))
            LaunchedEffect(navController) { navigator.handleCommands(navController) }
            AppNavHost(navController)
        }
        shows(app.getString(R.string.intro_step_0_title))
        composeRule.runOnIdle { navigator.navigate(route(GlobalContext.get().get()).route()) }
    }

    @Test
    fun theSwitchToTrialAnimationPlaysThenOpensTheBottomBarInPlaceOfTheWholeStack() {
        open { it.switchAnimationScreenNavType(NavigationType.MAIN.name) }
        shows(app.getString(R.string.switch_animation_title))
        composeRule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            navController.currentDestination?.route?.startsWith("com.renbelio.BottomNavigationApiImpl.Holder") == true
        }
        assertEquals(null, navController.previousBackStackEntry)
    }

    @Test
    fun theCancelFlowRunsFromAreYouSureThroughAReasonAndTheFeedbackToTheStoresSubscriptionsPage() {
        open { it.firstCancelFlowNavType() }

        shows(app.getString(R.string.cancel_flow_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue_cancel))).performClick()
        shows(app.getString(R.string.cancel_reasons_heading))
        composeRule.onNode(hasText(app.getString(R.string.cancel_reason2_title))).performClick()
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue)).and(hasClickAction())).performClick()
        shows(app.getString(R.string.cancel_feedback_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue)).and(hasClickAction())).performClick()
        shows(app.getString(R.string.cancel_sorry_title))
        composeRule.onNode(hasText(app.getString(R.string.cancel_sorry_action))).performClick()
        val storePage = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, storePage.action)
        assertEquals("https://play.google.com/store/account/subscriptions?package=${app.packageName}", storePage.dataString)
    }
}
