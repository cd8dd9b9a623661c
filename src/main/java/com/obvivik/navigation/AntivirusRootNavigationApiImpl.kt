/*
 * Adds the remove-virus and select-app destinations to a navigation graph and hands out providers
 * that wrap their route objects for callers to navigate with. The remove-virus entry also answers
 * the threats-found deep link and gets the host controller for its screen. The select-app entry
 * has no deep link and takes no arguments.
 */
package com.obvivik.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import antivirusapi.AntivirusRootNavigationApi
import androidx.navigation.NavHostController
import kotlinx.serialization.Serializable
import app.navigation2.NavTypeProvider
import androidx.navigation.navDeepLink
import app.antivirus.threats.RemoveVirusScreen
import apps.select.SelectAppForScanningScreen

/**
 * Routes are internal objects (a private one's serializer can't be looked up), exposed through
 * the NavTypeProvider factories.
 */
class AntivirusRootNavigationApiImpl : AntivirusRootNavigationApi {
    @Serializable
    internal object RemoveVirus

    @Serializable
    internal object SelectApp

    /**
     * Each call wraps the same singleton object, so navigating with any of these providers lands
     * on the composable<RemoveVirus> entry below.
     */
    override fun removeVirusRoute(): NavTypeProvider = NavTypeProvider { RemoveVirus }
    override fun selectAppRoute(): NavTypeProvider = NavTypeProvider { SelectApp }

    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        // Besides normal navigation, a URI matching this pattern opens RemoveVirusScreen directly.
        navGraphBuilder.composable<RemoveVirus>(
            deepLinks = listOf(
                navDeepLink<RemoveVirus>("deeplink://antivirus-threats-found")
            )
        ) { backStackEntry ->
            RemoveVirusScreen(navController = navController)
        }

        navGraphBuilder.composable<SelectApp> { backStackEntry ->
            SelectAppForScanningScreen()
        }
    }
}
