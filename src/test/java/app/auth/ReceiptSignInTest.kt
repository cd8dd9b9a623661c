/*
 * Runs a store purchase and the sign-in with its token against a BackendServer stub, which
 * deviceOnline points the app at. Products load first. The billing service then buys with
 * BillingStore's cashier approving, and the listener captures the purchase. AuthRequest exchanges
 * the purchase's token for a session. The test reads the stub's routes for the account's plan, and
 * the gateways for the token and the subscription's state.
 */
package app.auth

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import app.catalog.BillingManager
import app.error.AutoConnectRequest
import app.result2.Success
import app.task.AuthRequest
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import auth2.SevenUnits
import subscription.Slot
import app.vpn2.PingHandler
import app.usecase.ProductsUseCase
import app.purchase.model.PurchaseLocal
import billingstore.BillingStore
import com.ralvidor.connect.VeepnApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import logger.AnalyticsLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.AccountRoutes
import stubs.backend.BackendServer
import stubs.backend.SubscriptionRoutes
import testing.SilentAnalytics
import token.TokenGateway
import testing.deviceOnline
import testing.stopApp

/**
 * Under the Application's modules, a purchase the store took payment for signs in a user who has no
 * account, and the subscriptions' load after the sign-in finds it verified: the plan is active.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptSignInTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()
    private val server = BackendServer(0)

    @After
    fun tearDown() {
        // Clears the approving cashier, so no later test inherits purchases that go through.
        BillingStore.setCashier(null)
        stopApp(server)
    }

    @Test
    fun aPaidPurchaseSignsInWithoutAnAccountAndItsPlanIsActive() = runBlocking {
        deviceOnline(app, server)
        val koin = GlobalContext.get()
        // The VPN module's ping run (DefaultPingHandler, which the account's loading asks for) is replaced: this test pings nothing.
        koin.loadModules(listOf(module {
            single<AnalyticsLogger> { SilentAnalytics }
            // Answers every ping request at once with Response(false).
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
        assertTrue(koin.get<ProductsUseCase>()(AutoConnectRequest()).await() is Success)
        val billing = koin.get<BillingManager>().getService()
        // Waits up to 5 seconds until the billing flow lists at least one item before the purchase
        // is made.
        withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        // A cashier returning true approves the payment.
        BillingStore.setCashier { true }
        var bought: PurchaseLocal? = null
        // The listener is registered under the same placement string that the purchase passes.
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(Robolectric.buildActivity(Activity::class.java).get(), "com.android.veepn.annual.3", "", 0, "price screen android")
        val signIn = koin.get<AuthRequest>()

        // A token the store never issued is refused.
        assertTrue(signIn(AuthRequest.Request("forged", "com.android.veepn.annual.3")).await() !is Success)
        assertTrue(signIn(AuthRequest.Request(bought!!.purchaseToken!!, "com.android.veepn.annual.3")).await() is Success)
        // single() requires that exactly one account holds a purchase on the stub.
        val account = server.route(SubscriptionRoutes::class.java).purchases.keys.single()
        assertEquals("premium", server.route(AccountRoutes::class.java).account(account).plan)
        assertTrue(koin.get<TokenGateway>().tokenFlow.first() != null)
        val subscriptions = koin.get<SubscriptionGateway>()
        // Waits up to 10 seconds for the subscriptions' load to produce an account.
        val subscription = withTimeout(10_000) { subscriptions.subscriptionAccountFlow().first { it != null } }
        // The device's slot of the plan: its load (app/repository/ShieldLicenceCheck.kt) waits for the Shield licence's classes.
        subscriptions.setSubscriptionSlot(Slot(isAvailable = true, used = 1, total = 5))
        val state = koin.get<SubscriptionStatusUseCase>()(SubscriptionStatusUseCase.Request(subscription)).await()
        assertEquals(SevenUnits(), (state as Success).value.subscriptionState)
    }
}
