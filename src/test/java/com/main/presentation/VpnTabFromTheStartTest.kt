package com.main.presentation

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import billingstore.BillingStore
import com.ralvidor.connect.MainActivity
import com.ralvidor.connect.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import logger.AnalyticsLogger
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testing.AppStartTest
import testing.SilentAnalytics
import testing.deviceOnline
import testing.playServicesOn
import testing.startActivity

/** The VPN tab from the program's start: the location card's star, and a plan's switch to annual and split tunneling. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VpnTabFromTheStartTest : AppStartTest() {
    @After
    fun payNoMore() = BillingStore.setCashier(null)

    private val root get() = GlobalContext.get().get<app.navigation2.FeatureNavigator>(org.koin.core.qualifier.named("root")).navController!!

    /** From the start (the store's services on the device, so the launch loads the catalogue) to the intro's first paywall. */
    private fun toTheFirstPaywall() {
        deviceOnline(app, server)
        playServicesOn(app)
        GlobalContext.get().loadModules(listOf(module { single<AnalyticsLogger> { SilentAnalytics } }))
        startActivity(MainActivity::class.java)
        tap(text(R.string.introSecondAction))
    }

    @Test
    fun aWeeklyPlanBoughtOnTheFirstPaywallIsOfferedTheSwitchToAnnualAndItsSplitTunnelingOpens() {
        toTheFirstPaywall()
        shows(app.getString(R.string.paywall_price_per_period, "$9.99"))
        // The weekly plate, which the store takes payment for (only here, from the test).
        BillingStore.setCashier { it == "com.android.veepn.weekly.trial" }
        tap(text(R.string.paywall_third_product_subtitle))
        // On the VPN tab, the user of a weekly plan is offered the annual one; "Keep my plan" and
        // "Another time" leave it, and the tab does not offer it again.
        tap(text(R.string.switch_annual_secondary))
        tap(text(R.string.another_time))
        shows(text(R.string.main_split_tunneling))
        compose.waitForIdle()
        until { compose.onAllNodes(hasText(text(R.string.switch_annual_secondary))).fetchSemanticsNodes().isEmpty() }
        // Split tunneling opens its screen for the user with a plan.
        compose.onNode(hasText(text(R.string.main_split_tunneling)).and(hasClickAction())).performClick()
        until { root.currentDestination?.route == "com.velverex.navigation.InternalSettingsNavigationApiImpl.AlreTia" }
        shows(text(R.string.split_tunnel_switch))
    }

    @Test
    fun theLocationCardsStarStarsAndUnstarsItsLocationAsTheListsStarDoes() {
        toTheFirstPaywall()
        tap(text(R.string.paywall_blur_button))
        // The location picked in the list is the card's; with no plan, its connect opens the plans, left with limits.
        tap(text(R.string.optimal_location_name))
        tap("Netherlands")
        until { root.currentDestination?.route.orEmpty().contains("PriceScreen") }
        tap(text(R.string.paywall_blur_button))
        shows(text(R.string.main_split_tunneling))
        shows("Netherlands")
        // The card's star sets the list's mark of the location (its row's key, the location's id and its tab's).
        val favorites = GlobalContext.get().get<app.location2.LocationGateway>().favoriteFlow
        for ((star, starred) in listOf("☆" to true, "★" to false)) {
            tap(star)
            until { runBlocking { favorites.first() }.contains("l.nl+0.1") == starred }
        }
        shows("☆")
    }
}
