/*
 * Adds the internal antivirus screens for subscription, scanning, first scan, slot, settings and
 * expired subscription to a navigation graph, and gives other code factories that wrap each route.
 * Each route is a serializable type. registerGraph maps each type to its screen, and a factory's
 * provider yields the matching instance, so navigating with it opens that screen. Only Scanning
 * carries data: a Boolean that its factory sets and its destination reads back with toRoute.
 */
package com.obvivik.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import androidx.navigation.NavHostController
import kotlinx.serialization.Serializable
import navigationapi.InternalAntivirusNavigationApi
import app.navigation2.NavTypeProvider
import firstscan.FirstScanScreen
import antivirus.AntivirusSettingsScreen
import app.antivirus.ui.ExpiredSubscriptionScreen
import app.antivirus.subscriptionScreen
import antivirus.thankyou.TalleVikScreen
import scanning.screen.ScanningScreen

/**
 * The routes are internal (kotlinx-serialization's lookup of a route's serializer can't reach a
 * private class). Other code reaches them through the *Route() factories below.
 */
internal object InternalAntivirusNavigationApiImpl : InternalAntivirusNavigationApi {
    @Serializable
    internal object SubscriptionExpired

    @Serializable
    internal object FirstScan

    /**
     * The default of false means a scan route built without an argument is not custom. The field
     * is serialized into the route, which lets the destination restore it.
     */
    @JvmInline
    @Serializable
    internal value class Scanning(val isCustom: Boolean = false)

    @Serializable
    internal object AcquireSlot

    @Serializable
    internal object Settings

    @Serializable
    internal object Subs

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        navGraphBuilder.composable<Subs> {
            subscriptionScreen()
        }
        // toRoute rebuilds Scanning from the back stack entry's arguments, so a route made by
        // scanningRoute(true) shows ScanningScreen(isCustom = true).
        navGraphBuilder.composable<Scanning> { backStackEntry ->
            ScanningScreen(isCustom = backStackEntry.toRoute<Scanning>().isCustom)
        }
        navGraphBuilder.composable<FirstScan> { backStackEntry ->
            FirstScanScreen()
        }
        navGraphBuilder.composable<AcquireSlot> { backStackEntry ->
            TalleVikScreen()
        }
        navGraphBuilder.composable<Settings> {
            AntivirusSettingsScreen()
        }
        navGraphBuilder.composable<SubscriptionExpired> { backStackEntry ->
            ExpiredSubscriptionScreen()
        }
    }

    fun subscriptionExpiredRoute(): NavTypeProvider = NavTypeProvider {
        SubscriptionExpired
    }

    fun firstScanRoute(): NavTypeProvider = NavTypeProvider {
        FirstScan
    }

    fun settingsRoute(): NavTypeProvider = NavTypeProvider {
        Settings
    }

    /**
     * For example, scanningRoute() yields Scanning(false) and scanningRoute(isCustom = true)
     * yields Scanning(true). The lambda captures the parameter's value.
     */
    fun scanningRoute(isCustom: Boolean = false): NavTypeProvider = NavTypeProvider {
        Scanning(isCustom = isCustom)
    }

    fun acquireSlotRoute(): NavTypeProvider = NavTypeProvider {
        AcquireSlot
    }

    fun subsRoute(): NavTypeProvider = NavTypeProvider {
        Subs
    }
}
