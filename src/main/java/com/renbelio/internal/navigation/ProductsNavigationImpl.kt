package com.renbelio.internal.navigation

import aichat.AiChatNavigationApi
import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import antivirus.AntivirusBottomNavigationApi
import bottombar.ProductsNavigationApi
import quanetro.QuaneTroNavigationApi
import kotlinx.serialization.Serializable
import mockgps.MockGpsNavigationApi
import route.RouteProvider

class ProductsNavigationImpl(
    private val antivirusBottomNavigationApi: AntivirusBottomNavigationApi,
    private val mockGpsNavigationApi: MockGpsNavigationApi,
    private val quaneTroNavigationApi: QuaneTroNavigationApi,
    private val aiChatNavigationApi: AiChatNavigationApi,
) : ProductsNavigationApi {

    override fun rootRoute(): RouteProvider = RouteProvider { ProductsRoot }

    override fun antivirusRoute() = antivirusBottomNavigationApi.antivirusHomeRoute()

    override fun mockGpsRoute() = mockGpsNavigationApi.mockGpsHomeRoute()

    override fun antivirusSettingsRoute() = antivirusBottomNavigationApi.settingsScreenRoute()

    override fun internalProductsNavRoute(): RouteProvider = RouteProvider { InternalProducts }

    /**
     * Both route objects are private, so callers reach them only through rootRoute and
     * internalProductsNavRoute.
     */
    @Serializable
    @Keep
    private object ProductsRoot

    @Serializable
    @Keep
    private object InternalProducts

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavController,
        modifier: Modifier
    ) {
        // Empty destination, so InternalProducts can be navigated to without drawing anything.
        navGraphBuilder.composable<InternalProducts> { }

        // Each delegate adds its own destinations to the shared builder. antivirusRoute,
        // mockGpsRoute and antivirusSettingsRoute resolve only because these graphs are registered
        // here.
        antivirusBottomNavigationApi.registerGraph(navGraphBuilder, navController, modifier)

        mockGpsNavigationApi.registerGraph(navGraphBuilder, navController, modifier)

        // Breach alert and AI chat expose no route here, but registering them puts their
        // destinations in the same graph.
        quaneTroNavigationApi.registerGraph(navGraphBuilder, navController, modifier)

        aiChatNavigationApi.registerGraph(navGraphBuilder, navController, modifier)
    }
}
