package com.main.presentation

import testing.*
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavDestination.Companion.hasRoute
import com.ralvidor.connect.R
import app.subscription2.SubscriptionGateway
import app.vpn2.PingHandler
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import subscription.navigation.SubscriptionNavigationApiImpl
import stubs.backend.AccountRoutes
import subscription.SubscriptionV3

/**
 * The banners and dialogs that the subscription's state selects on the VPN tab, drawn from the
 * Application's modules through the root NavHost as MainActivity joins it. The plans are the
 * subscription graph's price screen, opened with the place they were opened from.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionBannersTest {
    @get:Rule
    val compose = ScreenRule()

    // One look at the VPN tab waits for Compose to settle, which took 10 s on a loaded machine.
    private fun until(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        condition()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A tap on [text]; an entry below the fold of the VPN tab is scrolled to first. */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].apply { runCatching { performScrollTo() } }.performClick()

    private lateinit var koin: Koin

    /** The app under its modules, on a device with the store's services (the launch loads the plans' catalogue). */
    private fun underApp() {
        val app = RuntimeEnvironment.getApplication()
        testing.playServicesOn(app)
        koin = compose.underApp()
        deviceOnline(app, compose.server, vpnConsent = true)
        koin.loadModules(listOf(module {
            single<app.mqtt.EventSubscriber> { freshInstall() }
            single<PingHandler> { object : PingHandler() { override suspend fun handle(request: Request) = createResult(Response(false)) } }
        }))
    }

    /** The VPN tab, opened by its deep link once the launch routing has left the splash. */
    private fun openVpnTab() {
        compose.setRootContent()
        until { compose.navController.currentDestination?.hasRoute(com.ralvidor.connect.Splash::class) == false }
        compose.runOnIdle { compose.navController.navigate(android.net.Uri.parse("deeplink://mainscreen")) }
        until { shows("Split tunneling") }
    }

    /** The plans (the subscription graph's price screen) opened from [from], showing the catalogue's monthly plan. */
    private fun onThePlans(from: String) = compose.navController.currentBackStackEntry?.let {
        it.destination.route.orEmpty().startsWith(SubscriptionNavigationApiImpl.PriceScreen::class.qualifiedName!!) && it.arguments?.getString("navType") == from
    } == true && shows(monthly)

    private val monthly get() = RuntimeEnvironment.getApplication().getString(R.string.paywall_price_per_period, "$2.75")

    /** Opens the plans; with [buy], a purchase there, which the store answers unpaid; then back to the VPN tab. */
    private fun opensThePlans(from: String, buy: Boolean = false, tap: () -> Unit) {
        tap()
        until { onThePlans(from) }
        if (buy) {
            click(monthly)
            until { shows(RuntimeEnvironment.getApplication().getString(R.string.purchaseFailed_title)) }
            assertTrue(billingstore.BillingStore.purchases().isEmpty())
        }
        compose.runOnIdle { compose.navController.popBackStack() }
        until { shows("Split tunneling") }
    }

    private fun record(status: Int, gateway: Int, start: Long, expiry: Long) =
        SubscriptionV3(1, 1, "VPN", status, config.StoreType.NONE.value, gateway, start, expiry, 0, config.RecurringType.AUTO.value)

    @Test
    fun theSubscriptionsStateSelectsTheUpgradeEntryTheFreemiumBannerAndTheRenewalDialog() = runBlocking {
        underApp()
        openVpnTab()
        // No subscription: the upgrade entry and the connect open the plans.
        until { shows("Upgrade to premium") }
        opensThePlans("BANNER") { click("Upgrade to premium") }
        opensThePlans("DIALOG", buy = true) { click("Connect") }

        // The store's trial: the freemium banner takes the upgrade entry's place.
        val subscriptions = koin.get<SubscriptionGateway>()
        subscriptions.setSubscriptionSlot(subscription.Slot(isAvailable = true, used = 1, total = 5))
        subscriptions.setSubscriptionAccount(record(status = 1, gateway = app.config.PlanCategory.STORE.label, start = 1, expiry = 2))
        until { shows("Upgrade to Premium") && !shows("Upgrade to premium") }
        opensThePlans("BANNER") { click("Upgrade to Premium") }

        // A subscription that never started: the renewal dialog shows; its button opens the plans.
        subscriptions.setSubscriptionAccount(record(status = 0, gateway = 0, start = 0, expiry = 0))
        until { shows("Buy premium") }
        click("Buy")
        until { onThePlans("DIALOG") }
    }

    @Test
    fun anAccountWhoseSlotsAnotherDeviceTookIsOfferedMoreSlotsItsDevicesPageOrTheOtherDevicesLogOut() = runBlocking {
        underApp()
        // A signed-in account with a subscription in force, whose one slot another device took; the
        // slots are read as the subscriptions' load reads them.
        koin.get<token.TokenGateway>().saveAccessToken(signUp(compose.server, "full@example.com"))
        val now = System.currentTimeMillis() / 1000
        koin.get<SubscriptionGateway>().setSubscriptionAccount(record(status = 1, gateway = 0, start = now - 3600, expiry = now + 86400))
        val account = compose.server.route(AccountRoutes::class.java).account("full@example.com")!!
        account.devices["other-device"] = "Other phone"
        assertTrue(koin.get<app.subscription.usecase.BaseSubscriptionUseCase>()(app.subscription.usecase.BaseSubscriptionUseCase.ForceUpdateRequest(true)).await() is app.result2.Success)

        openVpnTab()
        // The upgrade entry asks for the out-of-slots dialog; buying more slots opens the plans.
        until { shows("Upgrade to premium") }
        click("Upgrade to premium")
        until { shows("Device limit reached") }
        opensThePlans("DIALOG") { click("Buy more devices") }
        // Managing the devices asks support about them, as My Account's devices item: the e-mail to support to the mail app.
        click("Upgrade to premium")
        until { shows("Device limit reached") }
        click("Manage devices")
        val app = RuntimeEnvironment.getApplication()
        var mail: android.content.Intent? = null
        until { mail = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == android.content.Intent.ACTION_SENDTO }; mail != null }
        assertEquals(listOf("Manage your active devices", app.getString(R.string.active_devices_support_description)),
            listOf(mail!!.getStringExtra(android.content.Intent.EXTRA_SUBJECT), mail!!.getStringExtra(android.content.Intent.EXTRA_TEXT)))
        until { shows("Split tunneling") }
        // A connect asks for it too; logging the other devices out frees their slots, and the upgrade entry goes.
        click("Connect")
        until { shows("Device limit reached") }
        click("Log out other devices")
        until { !shows("Device limit reached") && !shows("Upgrade to premium") }
        assertEquals(emptyMap<String, String>(), account.devices)
    }
}
