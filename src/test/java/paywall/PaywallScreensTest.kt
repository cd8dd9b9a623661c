package paywall

import android.content.ComponentName
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import app.navigation2.FeatureNavigatorViewModel
import billingstore.BillingStore
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import logger.AnalyticsLogger
import navhost.AppNavHost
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import webview.api.SupportDialogArgs
import testing.SilentAnalytics
import testing.deviceOnline
import testing.otherGraph
import testing.stopApp

/**
 * Under the Application's modules, on a device with the store's services, the paywalls of the
 * subscription graph in the root NavHost: their plans from the backend's catalogue (which the
 * launch loads), a purchase through the app's billing client that the store stand-in answers
 * unpaid, and the screen's answer to that.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaywallScreensTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)
    private val composeRule = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            // The store's services are on the device, so the launch loads the catalogue.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.google.android.gms"
                applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
            })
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

    /** The app's root host from the start: the launch takes a fresh install to the intro. */
    private fun start() {
        deviceOnline(app, server)
        GlobalContext.get().loadModules(listOf(module {
            // The analytics services are outside the app.
            single<AnalyticsLogger> { SilentAnalytics }
            // The web view's graph (terms, privacy) is not built yet.
            single<SupportDialogArgs> { otherGraph() }
        }))
        composeRule.setContent {
            val navController = rememberNavController()
            val navigator = koinViewModel<FeatureNavigatorViewModel>(qualifier = named("root"))
            LaunchedEffect(navController) { navigator.handleCommands(navController) }
            AppNavHost(navController)
        }
        shows(app.getString(R.string.intro_step_0_title))
    }

    @Test
    fun theFirstPaywallFromTheIntroShowsTheCataloguePlansAndTheStoresUnpaidAnswer() {
        start()
        composeRule.onNode(hasText(app.getString(R.string.introSecondAction)).and(hasClickAction())).performClick()

        // The annual plan's $49.99 per week, and the weekly plan.
        val annual = app.getString(R.string.paywall_price_per_period, "$0.96")
        shows(annual)
        shows(app.getString(R.string.paywall_price_per_period, "$9.99"))

        composeRule.onNode(hasText(annual).and(hasClickAction())).performClick()
        shows(app.getString(R.string.purchaseFailed_title))
        assertTrue(BillingStore.purchases().isEmpty())
    }
}
