/*
 * Hosts the app's root NavHost in a bare ComponentActivity, sends it to the settings root, and
 * walks down to the protocol list by tapping two rows. The rule chain declares that activity to
 * the shadow package manager before the compose rule launches it. RestSettings is pointed at the
 * local backend stub, and a silent analytics binding is loaded over the Application's Koin
 * modules, before the content is set. The root FeatureNavigatorViewModel's commands are handled by
 * the same controller the NavHost uses.
 */
package com.velverex

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.navigation2.FeatureNavigatorViewModel
import com.ralvidor.connect.VeepnApplication
import logger.AnalyticsLogger
import navhost.AppNavHost
import network.rest.RestSettings
import org.junit.After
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
import settingsapi.SettingsNavigationApi
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.stopApp

/**
 * The settings graph in the root NavHost, under the Application's modules: the settings root leads
 * to the VPN settings, and those to the protocol screen.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsGraphTest {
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

    /**
     * Idles the main looper on each poll so posted work runs, and passes once any node has the
     * text; waitUntil throws after 20 seconds.
     */
    private fun shows(text: String) = composeRule.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        composeRule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tapWhenShown(text: String) {
        shows(text)
        // Clicks the first match, since the same text may sit on more than one node.
        composeRule.onAllNodes(hasText(text))[0].performClick()
    }

    @Test
    fun theSettingsRootLeadsToTheVpnSettingsAndTheProtocolScreen() {
        RestSettings.baseUrl = server.baseUrl()
        // The analytics services are outside the app.
        GlobalContext.get().loadModules(listOf(module {
            single<AnalyticsLogger> { SilentAnalytics }
        }))
        lateinit var navController: NavHostController
        composeRule.setContent {
            navController = rememberNavController()
            val navigator = koinViewModel<FeatureNavigatorViewModel>(qualifier = named("root"))
            // Keyed on the controller, so the effect runs once for it. It first navigates to the
            // settings root's route, then hands the controller to handleCommands.
            LaunchedEffect(navController) {
                navController.navigate(GlobalContext.get().get<SettingsNavigationApi>().rootSettingsDestination().route())
                navigator.handleCommands(navController)
            }
            AppNavHost(navController)
        }
        tapWhenShown("Choose how the VPN connects") // the settings root's VPN plate
        tapWhenShown("VPN protocol") // the VPN settings' protocol row
        shows("WireGuard") // the protocol screen's list
    }
}
