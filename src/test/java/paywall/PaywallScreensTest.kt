package paywall

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import billingstore.BillingStore
import com.constant.NavigationType
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import oz.CancelFlowRouteProvider
import testing.ScreenRule
import testing.deviceOnline
import testing.otherGraph
import webview.api.SupportDialogArgs

/**
 * Under the Application's modules, on a device with the store's services, the paywalls of the
 * subscription graph in the root NavHost: their plans from the backend's catalogue (which the
 * launch loads), a purchase through the app's billing client that the store stand-in answers
 * unpaid, and the screen's answer to that: the failed-purchase sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PaywallScreensTest {
    private val app = ApplicationProvider.getApplicationContext<VeepnApplication>()

    @get:Rule
    val composeRule = ScreenRule()

    /** The app's root host from the start: the launch takes a fresh install to the intro. */
    private fun start(): CancelFlowRouteProvider {
        // The store's services are on the device, so the launch loads the catalogue.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.gms"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
        })
        deviceOnline(app, composeRule.server)
        // The web view's graph (terms, privacy) is not built yet.
        val koin = composeRule.underApp { single<SupportDialogArgs> { otherGraph() } }
        composeRule.setRootContent()
        composeRule.shows(app.getString(R.string.intro_step_0_title))
        return koin.get()
    }

    /** Taps the plate of [price] per week; the store answers unpaid and the sheet shows. */
    private fun buyingIsAnsweredUnpaid(price: String) {
        composeRule.onNode(hasText(app.getString(R.string.paywall_price_per_period, price)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.purchaseFailed_title))
        assertTrue(BillingStore.purchases().isEmpty())
    }

    @Test
    fun theFirstPaywallFromTheIntroShowsTheCataloguePlansAndTheStoresUnpaidAnswer() {
        start()
        composeRule.onNode(hasText(app.getString(R.string.introSecondAction)).and(hasClickAction())).performClick()

        // The annual plan's $49.99 per week, and the weekly plan.
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$0.96"))
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$9.99"))
        buyingIsAnsweredUnpaid("$0.96")
    }

    @Test
    fun thePriceScreenShowsTheCataloguePlanAndTheStoresUnpaidAnswer() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.priceScreenNavType(NavigationType.INTRO.name).route()) }

        // The monthly plan of the screen's catalogue, $10.99 per week.
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$2.75"))
        buyingIsAnsweredUnpaid("$2.75")
    }
}
