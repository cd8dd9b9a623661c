/*
 * Checks that a purchase through the billing service from KoinPurchaseProvider reaches the
 * registered complete action only once BillingStore has a cashier that approves it. Koin is
 * started with the application's context before the provider is asked for its service. The
 * listener is registered and the complete action set before any purchase. The cashier is reset to
 * null after each test, so later tests start with none.
 */
package app.billing.amazon

import testing.stopAppKoin
import android.app.Application
import app.purchase2.KoinPurchaseProvider
import billingstore.BillingStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Amazon flavour's purchases through the store stand-in, which takes payment only here. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmazonBillingTest {

    @After
    fun tearDown() {
        stopAppKoin()
        BillingStore.setCashier(null)
    }

    @Test
    fun onlyAPaidPurchaseReachesTheCompleteAction() {
        startKoin { androidContext(RuntimeEnvironment.getApplication()) }
        val billing = KoinPurchaseProvider().getService()
        val completed = mutableListOf<Pair<String, String>>()
        billing.registerListener()
        billing.setPurchaseCompleteAction { json, sku -> completed += json to sku }

        billing.purchase("veepn.2021.account.1year.7days_trial")
        // With no cashier set, the purchase leaves the list empty.
        assertTrue(completed.isEmpty())

        BillingStore.setCashier { true }
        billing.purchase("veepn.2021.account.1year.7days_trial")
        assertEquals(listOf("veepn.2021.account.1year.7days_trial"), completed.map { it.second })
        // The JSON passed to the action carries the SKU as a "sku" field.
        assertTrue(completed.single().first.contains("\"sku\":\"veepn.2021.account.1year.7days_trial\""))
    }
}
