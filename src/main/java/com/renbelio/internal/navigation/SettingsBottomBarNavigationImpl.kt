package com.renbelio.internal.navigation

import account.MyAccountNavigationApi
import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import autoconnect.AutoConnectNavigationApi
import bottombar.SettingsBottomBarNavigationApi
import kotlinx.serialization.Serializable
import route.RouteProvider
import settings.SettingsNavigationApi

class SettingsBottomBarNavigationImpl(
    private val settingsNavigationApi: SettingsNavigationApi,
    private val autoConnectNavigationApi: AutoConnectNavigationApi,
    private val myAccountNavigationApi: MyAccountNavigationApi,
) : SettingsBottomBarNavigationApi {

    /**
     * Private, so this route is reachable only through rootRoute.
     */
    @Keep
    @Serializable
    private object SettingsRoot

    override fun rootRoute(): RouteProvider = RouteProvider { SettingsRoot }

    /**
     * The settings feature owns this route, and it resolves only once
     * settingsNavigationApi.registerGraph has run.
     */
    override fun settingsRoute() = settingsNavigationApi.settingsHomeRoute()

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavController,
        modifier: Modifier,
    ) {
        // All three features register into one builder and controller, so their destinations share
        // one graph.
        settingsNavigationApi.registerGraph(navGraphBuilder, navController, modifier)
        autoConnectNavigationApi.registerGraph(navGraphBuilder, navController, modifier)
        myAccountNavigationApi.registerGraph(navGraphBuilder, navController, modifier)
    }
}
