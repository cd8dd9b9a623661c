package paywall

import android.app.AlarmManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.children
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.result2.Success
import app.subscription2.SubscriptionGateway
import app.subscription2.SubscriptionStatusUseCase
import app.vpn2.PingHandler
import auth2.SevenUnits
import billingstore.BillingStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import subscription.Slot
import com.jaldatra.BrabeRelAlarmManager
import com.constant.NavigationType
import com.ralvidor.connect.R
import com.ralvidor.connect.VeepnApplication
import com.ralvidor.connect.resolveRoute
import feature.BottomBarHolderApi
import org.junit.Assert.assertEquals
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
    private fun start(more: org.koin.core.module.Module.() -> Unit = {}): CancelFlowRouteProvider {
        // The store's services are on the device, so the launch loads the catalogue.
        testing.playServicesOn(app)
        deviceOnline(app, composeRule.server)
        val koin = composeRule.underApp { more() }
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

    /** Back opens the offer's leave dialog: "Upgrade to premium" stays on the offer whose [button] shows, "Another time" leaves it. */
    private fun upgradeStaysAndAnotherTimeLeaves(button: String) {
        for ((choice, stays) in listOf(R.string.upgrade_to_premium to true, R.string.another_time to false)) {
            composeRule.runOnIdle {
                (ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            }
            composeRule.shows(app.getString(choice))
            composeRule.onNode(hasText(app.getString(choice)).and(hasClickAction()).and(hasAnyAncestor(isDialog()))).performClick()
            composeRule.waitForIdle()
            composeRule.until { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            assertEquals(stays, composeRule.onAllNodes(hasText(button)).fetchSemanticsNodes().isNotEmpty())
        }
    }

    @Test
    fun theFirstPaywallFromTheIntroShowsTheCataloguePlansAndTheStoresUnpaidAnswer() {
        start()
        composeRule.onNode(hasText(app.getString(R.string.introSecondAction)).and(hasClickAction())).performClick()

        // The annual plan's $49.99 per week, and the weekly plan.
        val prices = listOf("$0.96", "$9.99").map { app.getString(R.string.paywall_price_per_period, it) }
        prices.forEach(composeRule::shows)
        buyingIsAnsweredUnpaid("$0.96")
        composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        // Each plate asks the store for its own plan, and the plates keep their prices.
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            for (plate in listOf(R.string.paywall_product_period, R.string.paywall_third_product_subtitle, R.string.paywall_central_product_subtitle)) {
                composeRule.until { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
                composeRule.onAllNodes(hasText(app.getString(plate)).and(hasClickAction()))[0].performClick()
                composeRule.shows(app.getString(R.string.purchaseFailed_title))
                composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
                prices.forEach(composeRule::shows)
            }
            assertEquals(listOf("com.android.veepn.lifetime.1", "com.android.veepn.weekly.trial", "com.android.veepn.annual.2.trial"), asked)
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun theFirstPaywallsTermsOpenTheWebViewWithTheTermsPage() {
        start()
        composeRule.onNode(hasText(app.getString(R.string.introSecondAction)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$9.99"))

        composeRule.onNode(hasText(app.getString(R.string.terms_of_use_title)).and(hasClickAction())).performClick()
        // The web view screen in the root NavHost loads the link as it is given (a full link).
        composeRule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            webView()?.let { shadowOf(it).lastLoadedUrl } == app.getString(R.string.terms_of_use_url)
        }
    }

    /** The web view that the resumed activity shows, if any. */
    private fun webView(): WebView? {
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstNotNullOfOrNull { find(it.window.decorView) }
    }

    @Test
    fun thePriceScreenShowsTheCataloguePlanAndTheStoresUnpaidAnswer() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.priceScreenNavType(NavigationType.INTRO.name).route()) }

        // The monthly plan of the screen's catalogue, $10.99 per week, and the weekly plan on the "Flexible" plate.
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$2.75"))
        composeRule.shows("$6.99/week")
        // Each plate buys its own plan: "Premium" the annual, "Best value" the monthly, "Flexible" the weekly.
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            for (plate in listOf(R.string.paywall_product_period, R.string.paywall_central_product_subtitle, R.string.paywall_third_product_subtitle)) {
                composeRule.onAllNodes(hasText(app.getString(plate)).and(hasClickAction()))[0].performClick()
                composeRule.shows(app.getString(R.string.purchaseFailed_title))
                composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
                composeRule.until { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
            }
            assertEquals(listOf("veepn.2020.account.1year.7days_trial", "veepn.2020.account.1month.7days_trial", "weekly_subscription"), asked)
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun theLimitedTimeOfferSchedulesItsReminderAndShowsTheCatalogueOfferAndTheStoresUnpaidAnswer() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.brabeRelNavType(NavigationType.PUSH_NOTIFICATION.name).route()) }

        // The offer's plan of $29.99 a year, beside the old weekly price (no plan of the catalogue gives it one: the screen's own).
        composeRule.shows("$29.99 a year instead of $9.99 a week")
        // Its weekly price, the introductory price of the same plan.
        composeRule.shows(app.getString(R.string.lto_week_price, "$9.99") + " $0.58")
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()
        assertEquals(BrabeRelAlarmManager::class.java.name, shadowOf(alarm!!.operation).savedIntent.component?.className)
        // Unpaid: the failed-purchase sheet, which back closes, and again its close icon (its first action).
        for (close in listOf<() -> Unit>(
            { composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() } },
            { composeRule.onAllNodes(hasClickAction().and(hasAnyAncestor(isDialog())))[0].performClick() },
        )) {
            composeRule.onNode(hasText(app.getString(R.string.lto_continue)).and(hasClickAction())).performClick()
            composeRule.shows(app.getString(R.string.purchaseFailed_title))
            close()
            composeRule.waitUntil(20_000) { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        }
        assertTrue(BillingStore.purchases().isEmpty())
        upgradeStaysAndAnotherTimeLeaves(app.getString(R.string.lto_continue))
    }

    @Test
    fun aPaidPurchaseOnThePriceScreenIsVerifiedAndTurnsTheSubscriptionActive() {
        val routes = start {
            // The VPN module's ping run (DefaultPingHandler, which the account's loading asks for) is replaced: this test pings nothing.
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.priceScreenNavType(NavigationType.INTRO.name).route()) }
        val monthly = app.getString(R.string.paywall_price_per_period, "$2.75")
        composeRule.shows(monthly)
        // Only here, from the test, does the store take the payment.
        BillingStore.setCashier { true }
        try {
            composeRule.onNode(hasText(monthly).and(hasClickAction())).performClick()
            // Verified (the purchase signs in its account), the paywall goes on to the switch to the trial.
            composeRule.shows(app.getString(R.string.switch_animation_title))
            val koin = GlobalContext.get()
            val subscriptions = koin.get<SubscriptionGateway>()
            composeRule.waitUntil(10_000) { runBlocking { subscriptions.subscriptionAccountFlow().first() } != null }
            val subscription = runBlocking { subscriptions.subscriptionAccountFlow().first() }
            // The device's slot of the plan: its load (app/repository/ShieldLicenceCheck.kt) waits for the Shield licence's classes.
            runBlocking { subscriptions.setSubscriptionSlot(Slot(isAvailable = true, used = 1, total = 5)) }
            val state = runBlocking { koin.get<SubscriptionStatusUseCase>()(SubscriptionStatusUseCase.Request(subscription)).await() }
            assertEquals(SevenUnits(), (state as Success).value.subscriptionState)
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun theSwitchToAnnualShowsTheCatalogueAnnualPlanAndTheStoresUnpaidAnswer() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.switchToAnnualNavType().route()) }

        // The plan that the catalogue gives the offer: $49.99 a year.
        composeRule.shows(app.getString(R.string.switch_annual_price, "$49.99"))
        composeRule.onNode(hasText(app.getString(R.string.switch_annual_primary)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.purchaseFailed_title))
        assertTrue(BillingStore.purchases().isEmpty())
        composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        upgradeStaysAndAnotherTimeLeaves(app.getString(R.string.switch_annual_primary))
    }

    @Test
    fun theCancelFlowsDiscountOffersTheCataloguePlanAndTheStoreAnswersUnpaid() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.firstCancelFlowNavType().route()) }
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue_cancel))).performClick()
        composeRule.shows(app.getString(R.string.cancel_reasons_heading))
        // "It is too expensive" is answered with the discount, which the catalogue has.
        composeRule.onNode(hasText(app.getString(R.string.cancel_reason1_title))).performClick()
        composeRule.onNode(hasText(app.getString(R.string.cancel_flow_continue)).and(hasClickAction())).performClick()
        composeRule.shows(app.getString(R.string.cancel_discount_decline))
        composeRule.waitUntil(5_000) { composeRule.onAllNodes(hasText(app.getString(R.string.cancel_reasons_heading))).fetchSemanticsNodes().isEmpty() }

        // The store is asked for the catalogue's offer, and answers unpaid.
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            composeRule.onNode(hasText(app.getString(R.string.cancel_discount_action)).and(hasClickAction())).performClick()
            composeRule.shows(app.getString(R.string.purchaseFailed_title))
            assertEquals(listOf("com.android.veepn.annual.3"), asked)
        } finally {
            BillingStore.setCashier(null)
        }
    }

    @Test
    fun theLaunchsWinbackKeyOpensTheOfferWhoseCountdownIsKeptAndWhosePlanTheStoreAnswersUnpaid() {
        val routes = start()
        val koin = GlobalContext.get()
        // The key that the launch sends for an eligible store subscriber, resolved as the splash does.
        composeRule.runOnIdle { composeRule.navigator.navigate(resolveRoute("Winback", routes, koin.get<BottomBarHolderApi>())) }

        // The catalogue's win-back offer ($29.99 a year) under the countdown, whose end the store keeps.
        composeRule.shows("$29.99")
        composeRule.until { composeRule.onAllNodes(hasText("14:5", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { koin.get<SubscriptionGateway>().winbackExpireDateFlow().first() }!! > System.currentTimeMillis())
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            composeRule.onNode(hasText(app.getString(R.string.lto_continue)).and(hasClickAction())).performClick()
            composeRule.shows(app.getString(R.string.purchaseFailed_title))
            assertEquals(listOf("com.android.veepn.annual.3"), asked)
        } finally {
            BillingStore.setCashier(null)
        }
        composeRule.runOnIdle { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        upgradeStaysAndAnotherTimeLeaves(app.getString(R.string.lto_continue))
    }

    @Test
    fun theSecondStepPaywallShowsTheTrialPlanAndTheStoresUnpaidAnswer() {
        val routes = start()
        composeRule.runOnIdle { composeRule.navigator.navigate(routes.secondPaywallNavType(NavigationType.INTRO.name).route()) }

        // The first paywall's plan with a trial (its centre plate): $49.99 a year, $0.96 a week.
        composeRule.shows(app.getString(R.string.paywall_price_per_period, "$0.96"))
        val asked = mutableListOf<String>()
        BillingStore.setCashier { asked += it; false }
        try {
            composeRule.onNode(hasText(app.getString(R.string.paywall_continue)).and(hasClickAction())).performClick()
            composeRule.shows(app.getString(R.string.purchaseFailed_title))
            assertEquals(listOf("com.android.veepn.annual.2.trial"), asked)
        } finally {
            BillingStore.setCashier(null)
        }
    }
}
