package app.ratingprompt

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.catalog.BillingManager
import app.location2.Location
import app.location2.LocationPermissions
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import datasource.LocationRepository
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.BackendServer
import testing.SilentAnalytics
import testing.deviceOnline
import testing.freshInstall
import testing.stopApp

/**
 * The rating question on the VPN tab, as MainActivity shows it under the Application's modules: the
 * main view model checks the successful connections that the VPN view model counts each time the
 * tab comes back to the front, and asks on every fifth, at most once a day.
 */
@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {
    private val application = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)
    private lateinit var activity: ActivityController<MainActivity>

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() {
        billingstore.BillingStore.setCashier(null)
        activity.close()
        stopApp(server)
    }

    private fun until(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theQuestionShowsAfterTheFifthCountedConnection() = runBlocking {
        deviceOnline(application, server, vpnConsent = true)
        val koin = GlobalContext.get()
        koin.loadModules(listOf(module {
            single<logger.AnalyticsLogger> { SilentAnalytics }
            single<app.mqtt.EventSubscriber> { freshInstall() }
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        // A paid plan (an unpaid connect opens the plans): bought through the store stand-in, signed in with its receipt.
        assertTrue(koin.get<app.usecase.ProductsUseCase>()(app.error.AutoConnectRequest()).await() is app.result2.Success)
        val billing = koin.get<BillingManager>().getService()
        withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        billingstore.BillingStore.setCashier { true }
        var bought: app.purchase.model.PurchaseLocal? = null
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(Robolectric.buildActivity(android.app.Activity::class.java).get(), "com.android.veepn.annual.3", "", 0, "price screen android")
        assertTrue(koin.get<app.task.AuthRequest>()(app.task.AuthRequest.Request(bought!!.purchaseToken!!, "com.android.veepn.annual.3")).await() is app.result2.Success)
        val subscriptions = koin.get<app.subscription2.SubscriptionGateway>()
        withTimeout(10_000) { subscriptions.subscriptionAccountFlow().first { it != null } }
        subscriptions.setSubscriptionSlot(subscription.Slot(isAvailable = true, used = 1, total = 5))
        // The servers, Amsterdam picked, over OpenVPN TCP.
        assertTrue(koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await() is app.result2.Success)
        val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
        koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
        koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
        koin.get<vpnconfig.VpnConfigGateway>().applyProtocol("tcp")

        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        koin.get<app.navigation2.FeatureNavigator>(org.koin.core.qualifier.named("root")).navController!!
            .navigate(android.net.Uri.parse("deeplink://mainscreen"))
        until { shows("Disconnected") && shows("Amsterdam") }
        // With no connection yet (a count of 0, which the check lets through) and never asked, the
        // question is asked at once (its day stored first); it hides after its ten seconds.
        val question = application.getString(R.string.main_nps_question)
        val rateUs = koin.get<RateUsRepository>()
        until { runBlocking { rateUs.observeNpsShownTimestamp().first() } != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        until { !shows(question) }
        // A day later.
        rateUs.setNpsShownTimestamp(System.currentTimeMillis() - 86_400_000L)
        var counted = 0
        while (counted < 5) {
            compose.onAllNodesWithText("Connect")[0].performClick()
            until { shows("Connected") }
            // The success is counted off the main thread, while the tunnel is up, by each VPN view
            // model that sees it first (MainActivity's may count the first connection too).
            until { runBlocking { rateUs.observeSuccessConnections().first() } > counted }
            compose.onAllNodesWithText("Connect")[0].performClick()
            until { shows("Disconnected") }
            counted = rateUs.observeSuccessConnections().first()
            // The user leaves the app and comes back to the VPN tab.
            activity.pause().stop().start().resume()
            // Had the question come before the fifth, it would have been today's: the fifth would not show it.
            if (counted < 5) assertTrue(!shows(question))
        }
        until { shows(question) }
    }
}
