package com.obvivik.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import antivirusapi.AntivirusRootNavigationApi
import androidx.navigation.NavHostController
import kotlinx.serialization.Serializable
import app.navigation2.NavTypeProvider
import app.antivirus.threats.RemoveVirusScreen

/**
 * Routes are private objects, exposed only through the NavTypeProvider factories.
 */
class AntivirusRootNavigationApiImpl : AntivirusRootNavigationApi {
    @Serializable
    private object RemoveVirus

    @Serializable
    private object SelectApp

    override fun removeVirusRoute(): NavTypeProvider<Any> = NavTypeProvider { RemoveVirus }
    override fun selectAppRoute(): NavTypeProvider<Any> = NavTypeProvider { SelectApp }

    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        navGraphBuilder.composable<RemoveVirus>(
            deepLinks = listOf(
                navDeepLink<RemoveVirus>("deeplink://antivirus-threats-found")
            )
        ) { backStackEntry ->
            RemoveVirusScreen(navController = navController)
        }

        navGraphBuilder.composable<SelectApp> { backStackEntry ->
        }
    }
}
