package account

import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.test.core.app.ApplicationProvider
import app.auth.RegistrationUseCase
import app.catalog.BillingManager
import app.error.AutoConnectRequest
import app.location2.Location
import app.location2.LocationPermissions
import app.protocol.protocolNameOf
import app.subscription2.SubscriptionGateway
import app.task.LocalAccountSource
import app.usecase.ProductsUseCase
import app.vpn.di.VpnViewModel
import app.vpn2.PingHandler
import app.vpn2.RefreshServerConfigsUseCase
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import datasource.LocationRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.koinInject
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import subscription.Slot
import subscription.SubscriptionV3
import testing.deviceOnline
import testing.ScreenRule
import token.TokenGateway
import unnamed.ConnectionStatus
import vpnconfig.VpnConfigGateway

/** My Account under the Application's modules: the plan's plate, and the log-out that stops the VPN first. */
@RunWith(RobolectricTestRunner::class)
class MyAccountScreenTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    @Test
    fun myAccountShowsThePlanAndLogOutStopsTheVpnThenSignsOut() {
        val koin = composeRule.underApp {
            // The VPN module's ping run (DefaultPingHandler) is replaced: this test pings nothing.
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }
        deviceOnline(app, composeRule.server, vpnConsent = true)
        val vpn = koin.get<VpnViewModel>()
        runBlocking {
            koin.get<RegistrationUseCase>().execute(RegistrationUseCase.Params("amy@example.com", "secret-pass")).await()
            // The plan as the subscriptions' load stores it after a purchase (app.auth.ReceiptSignInTest): active, renewing, holding a device slot.
            val subscriptions = koin.get<SubscriptionGateway>()
            subscriptions.setSubscriptionAccount(SubscriptionV3(1, 2, "Premium", 1, 0, 0, 1, System.currentTimeMillis() / 1000 + 86_400, 0, 1))
            subscriptions.setSubscriptionSlot(Slot(true, 1, 3))
            // and the VPN is up
            koin.get<RefreshServerConfigsUseCase>()(RefreshServerConfigsUseCase.Request(true)).await()
            val amsterdam = Location(1, "nl", "Amsterdam", "", 0, "NL", 0, "", "", "", false)
            koin.get<LocationRepository>().saveDefaultLocation(amsterdam)
            koin.get<LocationPermissions>()(LocationPermissions.Params(amsterdam)).await()
        }
        // OpenVPN TCP, saved off the main thread before the connect reads it (unpicked, it reads "automatic")
        vpn.applyProtocol(6)
        composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); runBlocking { koin.get<VpnConfigGateway>().userProtocol().first() } == protocolNameOf(6) }
        assertTrue(vpn.connectOrDisconnect())
        composeRule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); vpn.connectionState.value == ConnectionStatus.CONNECTED }

        composeRule.setRootContent { navController ->
            val myAccount = koinInject<MyAccountNavigationApi>()
            val auth = koinInject<LocalAccountSource>()
            NavHost(navController, startDestination = myAccount.getNavigationProvider().route()) {
                myAccount.addNavGraph(this, navController, Modifier)
                auth.addGraph(this, navController, Modifier)
            }
        }
        composeRule.shows(app.getString(R.string.vpn_title_prefix) + " Premium")

        composeRule.onNode(hasText(app.getString(R.string.logout_item)).and(hasClickAction())).performClick()
        // the VPN is stopped (the sign-out waits on the main looper's clock, which shows moves on), the user signed out and on the sign-in screen
        composeRule.shows(app.getString(R.string.forgot_password))
        assertEquals(ConnectionStatus.DISCONNECTED, vpn.connectionState.value)
        assertEquals(null, runBlocking { koin.get<TokenGateway>().tokenFlow.first() })
    }

    @Test
    fun withoutAPlanTheAnnualOfferStaysShownWithItsWeeklyPriceInCents() {
        val koin = composeRule.underApp()
        deviceOnline(app, composeRule.server)
        runBlocking {
            // The catalogue as the app loads it at start: annual.2 at 49.99 a year.
            koin.get<ProductsUseCase>()(AutoConnectRequest()).await()
            withTimeout(5_000) { koin.get<BillingManager>().getService().getFlow().first { it.isNotEmpty() } }
        }
        val account = koin.get<AccountViewModel>()
        composeRule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); account.currentPlanSummary.value.isNotEmpty() }
        // 49.99 / 52 a week, and the switch-to-annual plate that this flag shows stays up
        assertEquals("USD 0.96", account.currentPlanSummary.value)
        assertTrue(account.loadingState.value)
    }
}
