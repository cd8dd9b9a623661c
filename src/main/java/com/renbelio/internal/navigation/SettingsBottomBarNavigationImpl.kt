/*
 * Assembles the settings tab. The SettingsRoot marker route names the tab, and the settings
 * screen's route comes from the settings API. registerGraph adds the settings, auto-connect and
 * account graphs to the caller's builder, so every destination in this tab comes from those three
 * feature APIs.
 */
package com.renbelio.internal.navigation

import account.MyAccountNavigationApi
import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.navigation2.registerGraph
import androidx.navigation.NavGraphBuilder
import app.autoconnect.navigation.AutoConnectNavigationApi
import bottombar.SettingsBottomBarNavigationApi
import kotlinx.serialization.Serializable
import app.navigation2.RouteProvider
import settingsapi.SettingsNavigationApi

class SettingsBottomBarNavigationImpl(
    private val settingsNavigationApi: SettingsNavigationApi,
    private val autoConnectNavigationApi: AutoConnectNavigationApi,
    private val myAccountNavigationApi: MyAccountNavigationApi,
) : SettingsBottomBarNavigationApi {

    @Keep
    @Serializable
    internal object SettingsRoot

    /**
     * No destination for SettingsRoot is registered in this class; the route only identifies the
     * tab.
     */
    override fun rootRoute(): RouteProvider = RouteProvider { SettingsRoot }

    override fun settingsRoute() = settingsNavigationApi.rootSettingsDestination()

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        // All three graphs share the caller's controller, so their screens sit on one back stack.
        navGraphBuilder.registerGraph(settingsNavigationApi, navController, modifier)
        navGraphBuilder.registerGraph(autoConnectNavigationApi, navController, modifier)
        navGraphBuilder.registerGraph(myAccountNavigationApi, navController, modifier)
    }
}
