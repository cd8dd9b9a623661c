package com.obvivik.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import antivirusapi.AntivirusNavigationApi
import app.antivirus3.AntivirusHolder
import androidx.navigation.NavHostController
import app.navigation2.NavTypeProvider

class AntivirusNavigationApiImpl : AntivirusNavigationApi {
    /**
     * Both URIs lead to the same Antivirus destination. The list is built once for each provider
     * instance.
     */
    class AntivirusDeeplinkProvider : NavTypeProvider<Antivirus> {
        private val deeplinks = listOf(
            navDeepLink<Antivirus>("deeplink://antivirus-status"),
            navDeepLink<Antivirus>("deeplink://antivirus-threats-found"),
        )

        override fun deepLinks(): List<NavDeepLink> = deeplinks

        override fun route(): Antivirus = Antivirus
    }

    /**
     * Returns a new provider on every call, so each caller gets its own deep-link list.
     */
    override fun antivirusRoute(): AntivirusDeeplinkProvider = AntivirusDeeplinkProvider()
    override fun antivirusRootRoute(): NavTypeProvider<AntivirusRoot> = NavTypeProvider { AntivirusRoot }

    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        // Deep links come from the same provider callers use, so registered and exposed URIs
        // match.
        navGraphBuilder.composable<Antivirus>(
            deepLinks = antivirusRoute().deepLinks(),
        ) {
            AntivirusHolder()
        }
    }
}
