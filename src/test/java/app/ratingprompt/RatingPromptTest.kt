package app.ratingprompt

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import app.catalog.BillingManager
import app.error.AutoConnectRequest
import app.location2.Location
import app.location2.LocationPermissions
import app.task.AuthRequest
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import datasource.LocationRepository
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.AppStartTest
import testing.SilentAnalytics
import testing.deviceOnline
import testing.freshInstall

/**
 * The rating question on the VPN tab, as MainActivity shows it under the Application's modules: the
 * main view model checks the successful connections that the VPN view models count each time the
 * tab comes back to the front, and asks on every fifth, at most once a day.
 */
@RunWith(RobolectricTestRunner::class)
class RatingPromptTest : AppStartTest() {
    private var activity: ActivityController<MainActivity>? = null

    @After
    fun closeActivity() {
        billingstore.BillingStore.setCashier(null)
        activity?.close()
    }

    // Each look moves the main looper's clock 100 ms (the connect waits on it); the question stays ten seconds.
    override fun until(condition: () -> Boolean) = compose.waitUntil(180_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun showing(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theQuestionShowsWhenTheTabComesBackAfterTheFifthConnection() = runBlocking {
        deviceOnline(app, server, vpnConsent = true)
        val koin = GlobalContext.get()
        koin.loadModules(listOf(module {
            single<logger.AnalyticsLogger> { SilentAnalytics }
            single<app.mqtt.EventSubscriber> { freshInstall() }
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        // A paid plan (an unpaid connect opens the plans): bought through the store stand-in, signed in with its receipt.
        assertTrue(koin.get<app.usecase.ProductsUseCase>()(AutoConnectRequest()).await() is app.result2.Success)
        val billing = koin.get<BillingManager>().getService()
        withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        billingstore.BillingStore.setCashier { true }
        var bought: app.purchase.model.PurchaseLocal? = null
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(Robolectric.buildActivity(android.app.Activity::class.java).get(), "com.android.veepn.annual.3", "", 0, "price screen android")
        assertTrue(koin.get<AuthRequest>()(AuthRequest.Request(bought!!.purchaseToken!!, "com.android.veepn.annual.3")).await() is app.result2.Success)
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
        until { showing("Disconnected") && showing("Amsterdam") }
        // Never asked and no connection yet (a count of 0, which the check lets through): the first
        // visit asks; the question hides after its ten seconds.
        val question = text(R.string.main_nps_question)
        shows(question)
        until { !showing(question) }
        // Four connections later, asked two days ago.
        val rateUs = koin.get<RateUsRepository>()
        repeat(4) { rateUs.incrementSuccessConnections() }
        rateUs.setNpsShownTimestamp(System.currentTimeMillis() - 2 * 86_400_000L)
        // The fifth connection, counted once (by the tab's view model; MainActivity's sees it too).
        compose.onAllNodesWithText("Connect")[0].performClick()
        until { showing("Connected") && runBlocking { rateUs.observeSuccessConnections().first() } >= 5 }
        compose.onAllNodesWithText("Connect")[0].performClick()
        shows("Disconnected")
        assertEquals(5, rateUs.observeSuccessConnections().first())
        // The user leaves the app and comes back to the VPN tab: the question is asked.
        activity!!.pause().stop().start().resume()
        shows(question)
    }
}
