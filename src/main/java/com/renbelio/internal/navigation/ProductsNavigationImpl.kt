/*
 * Builds the products tab's navigation. Its root and start routes are marker objects wrapped in
 * RouteProvider, and the antivirus and mock GPS routes are delegated to those features' APIs.
 * registerGraph adds the start screen as a composable and then adds the graphs of four feature
 * APIs to the same builder. It must run while the NavHost is being built for InternalProducts to
 * have a destination.
 */
package com.renbelio.internal.navigation

import aichat.AiChatNavigationApi
import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.navigation2.registerGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import antivirus.AntivirusBottomNavigationApi
import bottombar.ProductsNavigationApi
import quanetro.QuaneTroNavigationApi
import kotlinx.serialization.Serializable
import mockgps.MockGpsNavigationApi
import app.navigation2.RouteProvider
import purchase.PurchaseState
import secondary.SecondaryFeature

class ProductsNavigationImpl(
    private val antivirusBottomNavigationApi: AntivirusBottomNavigationApi,
    private val mockGpsNavigationApi: MockGpsNavigationApi,
    private val quaneTroNavigationApi: QuaneTroNavigationApi,
    private val aiChatNavigationApi: AiChatNavigationApi,
) : ProductsNavigationApi, SecondaryFeature, PurchaseState {

    /** The add-on features' graph, the products tab's, which opens fresh on each tab click. */
    override fun graph() = rootRoute()

    /** The products screen, from which the tab opens the add-on (or its purchase) screen. */
    override fun startScreen() = internalProductsNavRoute()

    /**
     * graph() returns this provider, so ProductsRoot identifies the tab. The tab's first screen is
     * InternalProducts, returned by startScreen().
     */
    override fun rootRoute(): RouteProvider = RouteProvider { ProductsRoot }

    /**
     * Both antivirus routes come from the same feature API, and registerGraph adds that API's
     * graph below.
     */
    override fun antivirusRoute() = antivirusBottomNavigationApi.antivirusHomeRoute()

    override fun mockGpsRoute() = mockGpsNavigationApi.mockGpsHomeRoute()

    override fun antivirusSettingsRoute() = antivirusBottomNavigationApi.settingsScreenRoute()

    /**
     * The object itself is the route, so this destination takes no arguments. startScreen() reuses
     * this provider.
     */
    override fun internalProductsNavRoute(): RouteProvider = RouteProvider { InternalProducts }

    @Serializable
    @Keep
    internal object ProductsRoot

    @Serializable
    @Keep
    internal object InternalProducts

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // The tab's start screen, which lists the add-ons.
        navGraphBuilder.composable<InternalProducts>(content = ProductsNavigationComposables.productsNavigationComposable)

        // Each feature graph gets the same controller and modifier. No route accessor for quaneTro
        // or AI chat is exposed here; only their graphs are added.
        navGraphBuilder.registerGraph(antivirusBottomNavigationApi, navController, modifier)

        navGraphBuilder.registerGraph(mockGpsNavigationApi, navController, modifier)

        navGraphBuilder.registerGraph(quaneTroNavigationApi, navController, modifier)

        navGraphBuilder.registerGraph(aiChatNavigationApi, navController, modifier)
    }
}
