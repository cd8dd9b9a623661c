/*
 * Exposes the Antivirus destination and its deep links to callers and adds that destination to a
 * navigation graph. antivirusRoute builds a new provider on each call holding two deep-link
 * patterns, and registerGraph reads those same patterns when it adds the composable, so either
 * link opens AntivirusHolder. The root, home and settings routes are handed out from other route
 * objects.
 */
package com.obvivik.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import antivirus.AntivirusBottomNavigationApi
import antivirusapi.AntivirusNavigationApi
import androidx.navigation.NavHostController
import app.navigation2.NavTypeProvider
import app.antivirus3.AntivirusHolder

class AntivirusNavigationApiImpl : AntivirusNavigationApi, AntivirusBottomNavigationApi {
    class AntivirusDeeplinkProvider : NavTypeProvider {
        private val deeplinks = listOf(
            navDeepLink<Antivirus>("deeplink://antivirus-status"),
            navDeepLink<Antivirus>("deeplink://antivirus-threats-found"),
        )

        fun deepLinks(): List<NavDeepLink> = deeplinks

        /**
         * Returns the Antivirus object itself, the same type registerGraph keys its composable on,
         * so navigating with this provider reaches that entry.
         */
        override fun route(): Any = Antivirus
    }

    override fun antivirusRoute(): AntivirusDeeplinkProvider = AntivirusDeeplinkProvider()
    override fun antivirusRootRoute(): NavTypeProvider = NavTypeProvider { AntivirusRoot }

    /** The products tab's antivirus entry: the same Antivirus destination. */
    override fun antivirusHomeRoute(): NavTypeProvider = antivirusRoute()

    override fun settingsScreenRoute(): NavTypeProvider = InternalAntivirusNavigationApiImpl.settingsRoute()

    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        // Taking the deep links from antivirusRoute keeps the registered patterns identical to the
        // ones the provider exposes.
        navGraphBuilder.composable<Antivirus>(
            deepLinks = antivirusRoute().deepLinks(),
        ) {
            AntivirusHolder()
        }
    }
}
