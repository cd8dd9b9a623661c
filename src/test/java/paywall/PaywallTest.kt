package paywall

import analytics.AnalyticsApi
import android.app.Application
import app.layout.TalleVexViewModel
import app.subscription2.SubscriptionGateway
import kotlinx.coroutines.flow.first
import cancelflow.LtoOfferViewModel
import app.catalog.BillingManager
import app.catalog.ProductCatalog
import app.di13.ScannerModules
import app.di7.ServiceLocator
import app.error.AutoConnectRequest
import app.errors.impl.ErrorRegistryImpl
import app.result2.AppResult
import app.usecase.ProductsUseCase
import app.user2.DefaultSettings
import app.user2.UserGateway
import com.user.api.UserV2
import errors.ErrorDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import network2.ClientFactory
import network2.ClientFactoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import testing.deviceOnline
import testing.stopApp

/**
 * The offers whose screens are not built yet, through their view models: the cancel flow's
 * discount and the win-back offer, from the backend's catalogue. The paywalls' screens are
 * tested in PaywallScreensTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaywallTest {

    private val backend = BackendServer(0)
    private val context: Application = RuntimeEnvironment.getApplication()


    @Before
    fun setUp() {
        deviceOnline(context, backend)
        startKoin {
            androidContext(context)
            modules(
                ScannerModules.createScannerModule("com.ralvidor.connect", "3.9.0", "15", 1, "production", 0, Application::class),
                network.networkModule,
                storage.storageModule,
                localization.localizationModule,
                // the account and remember-me stores that the subscription state is kept in
                app.di6.getAuthModule(),
                di3.productsModule,
                app.di8.AppModule,
                cloaking.cloakingModule,
                module {
                    single<ClientFactory> { ClientFactoryImpl() }
                    single<ErrorDispatcher> { ErrorRegistryImpl() }
                    single<AnalyticsLogger> { testing.SilentAnalytics }
                    single<AnalyticsApi> { ServiceLocator() }
                    // The user module waits for the auth module's token gateway: nobody is signed in.
                    single<UserGateway> {
                        object : UserGateway {
                            override val user: Flow<UserV2?> = flowOf(null)
                            override suspend fun sync() {}
                            override suspend fun fetchSettings(sessionId: String): AppResult<DefaultSettings> = error("not called")
                            override suspend fun fetchUser(sessionId: String): AppResult<UserV2> = error("not called")
                            override suspend fun saveUser(user: UserV2) = error("not called")
                        }
                    }
                    // As di4 builds it (it waits for the start's view models).
                    single<BillingManager> {
                        ProductCatalog(listOf("com.android.veepn.lifetime.1", "com.android.veepn.weekly.trial", "com.android.veepn.annual.2.trial", "com.android.veepn.annual.3", "weekly_subscription"))
                    }
                },
                // the paywall view models as the Application binds them
                app.di14.module,
            )
        }
    }

    @After
    fun tearDown() {
        stopApp(backend)
    }

    private fun idleUntil(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!check() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(check())
    }

    private fun loadCatalogue() = runBlocking { GlobalContext.get().get<ProductsUseCase>()(AutoConnectRequest()).await() }

    @Test
    fun cancelFlowDiscountOffersTheCataloguePlan() {
        loadCatalogue()
        val offer = GlobalContext.get().get<LtoOfferViewModel>()
        assertEquals("", offer.uiState.value.newProductId)

        idleUntil { offer.uiState.value.newProductId == "com.android.veepn.annual.3" }
        assertEquals("$", offer.uiState.value.currencySign)
    }

    @Test
    fun cancelFlowDiscountShowsTheWeeklyPricesCents() {
        loadCatalogue()
        // The store's prices come from the stored catalogue in the background; the offer reads them once.
        idleUntil { GlobalContext.get().get<BillingManager>().getService().getPriceMap().isNotEmpty() }
        val offer = GlobalContext.get().get<LtoOfferViewModel>()

        // the annual plan's $29.99 spread over 52 weeks is 0.5767...
        idleUntil { offer.uiState.value.newProductId == "com.android.veepn.annual.3" }
        assertEquals(".57", offer.uiState.value.nonIntegerPricePerWeek)
    }

    @Test
    fun winbackOfferShowsTheCataloguePlansAndKeepsItsDeadline() {
        loadCatalogue()
        val winback = GlobalContext.get().get<TalleVexViewModel>()

        idleUntil { winback.getOffersFlowState().value != null && winback.getTimerFlowState().value != null }
        val offer = winback.getOffersFlowState().value!!
        assertEquals("com.android.veepn.annual.3", offer.productItem)
        assertEquals("$29.99", offer.newPrice)
        // Outside the weekly-price cohort (off until set) the old price is screen order 1's, which the catalogue has not.
        assertEquals("", offer.oldPrice)
        assertEquals("14:58", winback.getTimerFlowState().value)
        val deadline = runBlocking { GlobalContext.get().get<SubscriptionGateway>().winbackExpireDateFlow().first() }
        assertTrue(deadline!! > System.currentTimeMillis())
    }
}
