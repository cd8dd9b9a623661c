/*
 * Implements the settings navigation and UI APIs. The three destination methods return
 * RouteProviders for the type-safe route objects declared at the bottom. buildNavGraph registers a
 * composable for each of those route types, then passes the same arguments on to SettingsNavGraph.
 * A route can only be navigated to after buildNavGraph has registered it on the graph.
 */
package com.velverex.navigation

import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import app.ui.vpnprotocol.VpnProtocolScreen
import app.vpnsettings.VpnSettingsScreen
import com.velverex.root_settings.RootSettingsScreen
import com.constant.NavigationType
import kotlinx.serialization.Serializable
import app.navigation2.RouteProvider
import settings.SettingsUiApi
import settingsapi.SettingsNavigationApi

class SettingsNavigationApiImpl : SettingsNavigationApi, SettingsUiApi {
    /** The protocol screen, which the VPN tab's protocol route draws for the flow that opens it. */
    @Composable
    override fun SettingsScreen(navigationType: NavigationType) = VpnProtocolScreen(navigationType)

    override fun rootSettingsDestination(): RouteProvider =
        RouteProvider {
            RootSettings
        }

    override fun vpnSettingsDestination(): RouteProvider =
        RouteProvider { VpnSettings }

    /**
     * launchType must exactly match a NavigationType constant name, because enumValueOf throws
     * IllegalArgumentException when the provider's lambda runs otherwise.
     */
    override fun vpnProtocolDestination(launchType: String): RouteProvider =
        RouteProvider { VpnProtocol(launchType = enumValueOf(launchType)) }

    override fun buildNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        navGraphBuilder.composable<VpnProtocol> {
            // toRoute decodes the back-stack entry's arguments into VpnProtocol, which recovers
            // the launchType given when navigating.
            VpnProtocolScreen(it.toRoute<VpnProtocol>().launchType)
        }
        navGraphBuilder.composable<VpnSettings> {
            VpnSettingsScreen()
        }
        navGraphBuilder.composable<RootSettings> {
            RootSettingsScreen()
        }
        SettingsNavGraph.buildNavGraph(navGraphBuilder, navController, modifier)
    }

    @Keep
    @Serializable
    internal object RootSettings

    @Serializable
    object VpnSettings

    @Serializable
    data class VpnProtocol(
        val launchType: NavigationType,
    )
}
