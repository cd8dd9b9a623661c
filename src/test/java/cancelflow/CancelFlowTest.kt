/*
 * Drives the cancel flow's view models directly, with no screens, under Koin holding the storage,
 * network, localization and products modules plus test bindings. CancelFlowViewModel is given the
 * ProductGateway, so saving a product listed on the NewLTO screen turns its discount on. The test
 * polls the main looper because that change does not show up at once. tearDown stops Koin for the
 * next test.
 */
package cancelflow

import testing.stopAppKoin
import analytics.AnalyticsApi
import app.di7.ServiceLocator
import app.errors.impl.ErrorRegistryImpl
import errors.ErrorDispatcher
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import network2.ClientFactory
import network2.ClientFactoryImpl
import products.ProductGateway
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import product.model.Product
import product.model.ScreenProduct
import testing.SilentAnalytics

/** The cancel flow's steps as its screens drive them: a reason first, the discount while the catalogue offers it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CancelFlowTest {

    @After
    fun tearDown() {
        stopAppKoin()
    }

    @Test
    fun aReasonLeadsOnAndTheDiscountFollowsTheCatalogue() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(storage.storageModule, network.networkModule, localization.localizationModule, di3.productsModule, module {
                single<AnalyticsLogger> { SilentAnalytics }
                single<AnalyticsApi> { ServiceLocator() }
                single<ErrorDispatcher> { ErrorRegistryImpl() }
                single<ClientFactory> { ClientFactoryImpl() }
            })
        }
        // Offline: the catalogue is the one stored on the device.
        val catalogue = GlobalContext.get().get<ProductGateway>()

        // Only checks that the confirm click can be tracked with the analytics bindings above;
        // nothing is asserted on it.
        AreYouSureViewModel().trackConfirmClicked()
        val reasons = CancelFlowViewModel(catalogue)
        // Continue stays disabled until a reason is picked.
        assertFalse(reasons.continueEnabledState.value)
        // The first value is the reason id read back below; the other two are zero here.
        reasons.selectReason(CancelReason(5, 0, 0))
        assertTrue(reasons.continueEnabledState.value)
        assertEquals(5, reasons.selectedReasonState.value?.reasonId)
        // The stored catalogue has no NewLTO product yet, so there is no discount.
        assertFalse(reasons.isDiscountAvailable())

        runBlocking {
            catalogue.saveProducts(arrayOf(Product(6, "com.android.veepn.annual.3", "Annual offer", "", 3, "29.99", "29.99", 1,
                "P1Y", 0, 0.0, arrayOf(ScreenProduct("NewLTO", "com.android.veepn.annual.3", 0)))))
        }
        // Polls for up to 5 s, draining the main looper every 20 ms, until the saved catalogue
        // reaches the view model.
        val deadline = System.currentTimeMillis() + 5_000
        while (!reasons.isDiscountAvailable() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(reasons.isDiscountAvailable())

        // The feedback step only holds the typed comment in its state.
        val feedback = CancelFeedbackViewModel()
        feedback.setComment("Too expensive")
        assertEquals("Too expensive", feedback.commentState.value)
    }
}
