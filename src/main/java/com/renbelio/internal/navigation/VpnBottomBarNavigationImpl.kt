/*
 * Assembles the VPN tab. VpnRoot names the tab, the main and location routes come from their
 * feature APIs, and VpnProtocol is a local route. registerGraph adds the main and location graphs,
 * then a composable for VpnProtocol that shows the settings UI's SettingsScreen with
 * NavigationType.MAIN.
 */
package com.renbelio.internal.navigation

import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.navigation2.registerGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import bottombar.VpnBottomBarNavigationApi
import com.constant.NavigationType
import kotlinx.serialization.Serializable
import app.location2.LocationSettings
import main.MainNavigationApi
import app.navigation2.RouteProvider
import settings.SettingsUiApi

class VpnBottomBarNavigationImpl(
    private val mainNavigationApi: MainNavigationApi,
    private val settingsUiApi: SettingsUiApi,
    private val locationNavigationApi: LocationSettings
) : VpnBottomBarNavigationApi {

    /**
     * Marker object returned only by rootRoute(); this class registers no destination for it.
     */
    @Keep
    @Serializable
    internal object VpnRoot

    /**
     * Route for the one destination this class registers itself, handed out by protocolRoute().
     */
    @Keep
    @Serializable
    internal object VpnProtocol

    override fun rootRoute(): RouteProvider = RouteProvider { VpnRoot }

    override fun mainRoute() = mainNavigationApi.mainScreenRoute()

    /**
     * The location route comes from navTypeProvider() on the LocationSettings API, whose graph
     * registerGraph also adds.
     */
    override fun locationRoute() = locationNavigationApi.navTypeProvider()

    override fun protocolRoute(): RouteProvider = RouteProvider { VpnProtocol }

    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        navGraphBuilder.registerGraph(mainNavigationApi, navController, modifier)

        navGraphBuilder.registerGraph(locationNavigationApi, navController, modifier)

        // The protocol route opens the settings UI's screen, called with NavigationType.MAIN.
        navGraphBuilder.composable<VpnProtocol> {
            settingsUiApi.SettingsScreen(NavigationType.MAIN)
        }
    }
}
