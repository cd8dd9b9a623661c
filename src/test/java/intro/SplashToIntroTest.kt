package intro

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import navhost.AppNavHost
import network.rest.RestSettings
import org.junit.After
import org.junit.Assert.assertTrue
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
import logger.AnalyticsLogger
import testing.SilentAnalytics
import testing.stopApp
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * A fresh install, under the Application's own modules: the root NavHost starts at the splash,
 * LaunchViewModel's routing sends it to the intro graph, and the carousel's Continue moves it on.
 */
@RunWith(RobolectricTestRunner::class)
class SplashToIntroTest {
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

    @Test
    fun aFreshInstallGoesFromTheSplashToTheIntroCarousel() {
        RestSettings.baseUrl = server.baseUrl()
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module {
            single<AnalyticsLogger> { SilentAnalytics }
        }))
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            val navigator = koinViewModel<FeatureNavigatorViewModel>(qualifier = named("root"))
            LaunchedEffect(navController) { navigator.handleCommands(navController) }
            AppNavHost(navController)
        }

        shows(app.getString(R.string.intro_step_0_title))
        assertTrue(navController.currentDestination!!.route!!.startsWith("com.talnovik.presentation.navigation.IntroNavigation.Intro"))
        // The carousel's first action continues to its next page.
        composeRule.onNode(hasText(app.getString(R.string.introFirstAction)).and(hasClickAction())).performClick()
        shows(app.getString(R.string.intro_step_1_title))
    }
}
