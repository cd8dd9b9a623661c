/*
 * Runs the purchase path under Robolectric with one BackendServer per test. setUp brings the
 * device online and starts Koin with the app, auth and products modules plus a few test bindings.
 * billing() runs the app's catalogue load and waits for the billing client to publish products,
 * and each test then reads paywall prices or makes a purchase. The cashier in BillingStore is
 * shared across tests: the paid test sets it, and tearDown clears it before stopping the app and
 * the backend.
 */
package billing2

import android.app.Activity
import android.app.Application
import app.catalog.ProductCatalog
import app.device2.DeviceInfoProvider
import app.di7.ServiceLocator
import app.repository.ApiRepositoryImpl
import app.subscription.SubscriptionStore
import app.subscription2.SubscriptionStatusUseCase
import app.subscription5.SubscriptionStateResolver
import auth2.SevenUnits
import auth2.SixUnits
import logger.AnalyticsLogger
import subscription.Slot
import subscription.model.RemoteSubscriptionApi
import subscription.model.SubscriptionFeaturesApi
import app.error.AutoConnectRequest
import app.event.handler.ResultHandler
import app.preferences.PreferenceStoreProvider
import app.price.CurrencyFormatter
import app.price.PriceFormatter
import app.purchase.model.PurchaseLocal
import app.result2.Success
import app.usecase.ProductsUseCase
import billing.AlertManager
import billingstore.BillingStore
import errors.ErrorDispatcher
import app.errors.impl.ErrorRegistryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import network2.ClientFactory
import app.subscription2.SubscriptionGateway
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.backend.BackendServer
import stubs.backend.SubscriptionRoutes
import java.net.HttpURLConnection
import java.net.URL
import testing.deviceOnline
import testing.stopApp

/**
 * The catalogue from the backend replacement priced by the billing client, and purchases through
 * the store stand-in: unpaid by default, paid only where this test hands the store its cashier.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseTest {

    /**
     * The same instance goes to deviceOnline and stopApp, and signUp posts to its baseUrl(), so
     * every request in a test reaches one server.
     */
    private val backend = BackendServer(0)
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The products the catalogue is built over; the paywall assertions expect the first two on the
     * price screen and the lifetime id on the first paywall.
     */
    private val ids = listOf(
        "veepn.2020.account.1month.7days_trial", "veepn.2020.account.1year.7days_trial",
        "com.android.veepn.lifetime.1", "com.android.veepn.annual.2.trial", "com.android.veepn.weekly.trial",
    )

    @Before
    fun setUp() {
        // Runs before startKoin so the online state is in place before any module below is
        // created.
        deviceOnline(context, backend)
        startKoin {
            androidContext(context)
            modules(
                app.di2.appModule,
                // the account and remember-me stores that the subscription state is kept in
                app.di6.getAuthModule(),
                di3.productsModule,
                module {
                    // Test bindings added next to the listed modules: ResultHandler answers every
                    // event with an empty map, and analytics goes to SilentAnalytics.
                    single<ClientFactory> { ClientFactoryImpl() }
                    single<ResultHandler> { ResultHandler { emptyMap() } }
                    single<ErrorDispatcher> { ErrorRegistryImpl() }
                    single<CurrencyFormatter> { PriceFormatter() }
                    single<AnalyticsLogger> { testing.SilentAnalytics }
                    // The paid test opens its account_prefs store through this same provider, so
                    // SubscriptionStore reads an encrypted store built the app's way.
                    single<PreferenceStoreProvider> { app.preferences.EncryptedPreferenceStoreFactory(crypto.KeystoreCipher()) }
                },
            )
        }
    }

    @After
    fun tearDown() {
        // Reset here because the cashier outlives a test; left set, the paid test's always-true
        // cashier would make a later unpaid test pay.
        BillingStore.setCashier(null)
        stopApp(backend)
    }

    /** Loads the catalogue as the app does at start and returns the billing client over it. */
    private fun billing(): AlertManager = runBlocking {
        // Awaits the app's start-up catalogue load; a non-Success fails the test here rather than
        // as an empty product list later.
        val loaded = org.koin.core.context.GlobalContext.get().get<ProductsUseCase>()(AutoConnectRequest()).await()
        assertTrue(loaded is Success)
        val billing = ProductCatalog(ids).getService()
        // The client fills its products asynchronously; waiting up to 5 s for the first non-empty
        // emission keeps getProducts from reading an empty map.
        withTimeout(5_000) { billing.getFlow().first { it.isNotEmpty() } }
        billing
    }

    @Test
    fun paywallsArePricedFromTheCatalogue() {
        val billing = billing()

        // Products are grouped by screen name, and the map's key order is the order the assertions
        // compare.
        val priceScreen = billing.getProducts("price screen android")
        assertEquals(listOf("veepn.2020.account.1month.7days_trial", "veepn.2020.account.1year.7days_trial"), priceScreen.keys.toList())
        assertEquals(listOf("$10.99", "$59.99"), priceScreen.values.map { it.formattedPrice })
        // The period is an ISO 8601 duration, so the yearly plan reads P1Y.
        assertEquals("P1Y", priceScreen.getValue("veepn.2020.account.1year.7days_trial").period)
        val firstPaywall = billing.getProducts("vea_13_paywall")
        // screenOrder runs 0, 1, 2 over the three products on that paywall, in the map's order.
        assertEquals(listOf(0, 1, 2), firstPaywall.values.map { it.screenOrder })
        assertEquals("$69.99", firstPaywall.getValue("com.android.veepn.lifetime.1").formattedPrice)
    }

    @Test
    fun storeAnswersUnpaidAndTheScreenHearsIt() {
        val billing = billing()
        // purchase() takes an Activity; Robolectric builds one here without moving it through its
        // lifecycle.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        var bought: PurchaseLocal? = null
        var failure: String? = null
        // Both listeners are keyed by the same screen name that is passed to purchase below, so
        // they hear that purchase's outcome.
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.setOnPurchaseFailedListener("price screen android") { _, reason -> failure = reason }

        // With no cashier set the store answers UNPAID before purchase returns, so the assertions
        // can read failure straight away.
        billing.purchase(activity, "veepn.2020.account.1month.7days_trial", "", 0, "price screen android")

        assertEquals(BillingStore.UNPAID, failure)
        assertNull(bought)
        // An unpaid answer adds nothing to the client's purchases.
        assertTrue(billing.getPurchases().value.isEmpty())
    }

    @Test
    fun paidPurchaseIsVerifiedByTheServerAndTheSubscriptionIsActive() = runBlocking {
        val billing = billing()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // A cashier that always answers true makes the store pay.
        BillingStore.setCashier { true }
        var bought: PurchaseLocal? = null
        billing.setOnPurchaseListener("price screen android") { purchase, _ -> bought = purchase }
        billing.purchase(activity, "veepn.2020.account.1month.7days_trial", "", 0, "price screen android")
        // By now the listener has run; !! fails the test if the paid purchase never reached it.
        val purchase = bought!!

        // A fresh account on the backend; its access token authorises every subscription call
        // below.
        val token = signUp("buyer@example.com")
        val koin = org.koin.core.context.GlobalContext.get()
        val prefs = koin.get<PreferenceStoreProvider>().createPreferenceStore(context, "account_prefs", false)
        val gateway = koin.get<SubscriptionGateway>()

        // Built here from Koin's ClientFactory with a fixed base host, over a SubscriptionStore on
        // the account_prefs store.
        val states = ApiRepositoryImpl(
            RemoteSubscriptionApi(koin.get<ClientFactory>().createRequest(SubscriptionFeaturesApi::class, listOf("https://main.example"), listOf(koin.get()))),
            SubscriptionStore(prefs)
        )
        val resolver = SubscriptionStateResolver(gateway, ServiceLocator(), DeviceInfoProvider(context))
        // An available slot with 1 of 5 devices used is set before any state is resolved.
        gateway.setSubscriptionSlot(Slot(isAvailable = true, used = 1, total = 5))
        // Reloads the base subscription from the backend, pushes it through the gateway and
        // resolves it, so each call reflects what the server holds now; the casts fail the test on
        // any error result.
        suspend fun state(): auth2.Code {
            val account = (states.loadBaseSubscription(token) as Success).value.account
            gateway.setSubscriptionAccount(account)
            val resolved = resolver(SubscriptionStatusUseCase.Request(gateway.subscriptionAccountFlow().first())).await()
            return (resolved as Success).value.subscriptionState
        }
        // Before any verified purchase, the new account resolves to SixUnits.
        assertEquals(SixUnits(), state())

        // A token the store never issued is refused; the store's own purchase is taken.
        assertTrue(gateway.fetchSubscription(token, "forged", purchase.productId!!, context.packageName, "google") !is Success)
        assertEquals(SixUnits(), state())
        assertTrue(gateway.fetchSubscription(token, purchase.purchaseToken!!, purchase.productId!!, context.packageName, "google") is Success)

        // The backend's subscription routes keep registered purchases by email; exactly one must
        // be there, carrying the store's token.
        val registered = backend.route(SubscriptionRoutes::class.java).purchases.getValue("buyer@example.com")
        assertEquals(listOf(purchase.purchaseToken), registered.map { it.token })
        // After verification, the account resolves to SevenUnits.
        assertEquals(SevenUnits(), state())
        // The monthly plan's 7-day trial ends its first period; the plan covers up to ten devices.
        val plan = (states.loadBaseSubscription(token) as Success).value.account
        // 7 × 24 × 60 × 60 = 604800, so the first period is checked in seconds.
        assertEquals(7L * 24 * 60 * 60, plan.expiryTime - plan.startTime)
        // The slot count comes from the account API, built the same way as the subscription client
        // above.
        val slots = account.AccountTokenRemoteSource(koin.get<ClientFactory>().createRequest(account.AccountApi::class, listOf("https://main.example"), listOf(koin.get())))
        assertEquals(10, (slots.fetchSlotInfo(token) as api.ApiSuccess).value.total)
    }

    /**
     * Registers directly through the backend's HTTP endpoint, bypassing the app. Writing the body
     * sends the request, and reading inputStream throws on an error status. The access token is
     * pulled from the JSON reply with a regex, and !! fails if no access field comes back.
     */
    private fun signUp(email: String): String {
        val connection = URL(backend.baseUrl() + "v3/registration/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("""{"email":"$email","password":"secret-pass"}""".toByteArray()) }
        val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        return Regex("\"access\":\"([^\"]+)\"").find(body)!!.groupValues[1]
    }
}
