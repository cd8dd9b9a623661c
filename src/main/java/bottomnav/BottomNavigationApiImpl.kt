/*
 * Registers one Compose navigation destination keyed by the serializable Holder route, reachable
 * through three deep links, and builds Holder routes for a requested tab. addToNavGraph builds the
 * destination by hand with a ComposeNavigatorDestinationBuilder that carries the shared
 * BottomNavigationComposables content, which decodes Holder from the back-stack entry and opens
 * its tab.
 */
package bottomnav

import feature.BottomBarHolderApi
import androidx.navigation.NavDeepLink
import androidx.navigation.navDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import androidx.compose.ui.Modifier
import app.navigation2.RouteFactory

class BottomNavigationApiImpl : BottomBarHolderApi {
    override fun addToNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // These URIs carry no arguments, so a Holder reached through them keeps the default empty
        // openTab.
        val deepLinks: List<NavDeepLink> = listOf(
                navDeepLink("deeplink://antivirus-status", Holder::class, emptyMap(), {}),
                navDeepLink("deeplink://mainscreen", Holder::class, emptyMap(), {}),
                navDeepLink("deeplink://mock-location", Holder::class, emptyMap(), {}),
            )

        val composable = BottomNavigationComposables.composable

        val builder = ComposeNavigatorDestinationBuilder(
            navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java),
            Holder::class,
            emptyMap(),
            composable
        )

        deepLinks.forEach { deepLink ->
            builder.deepLink(deepLink)
        }

        // No custom transitions for this destination
        builder.enterTransition = null
        builder.exitTransition = null
        builder.popEnterTransition = null
        builder.popExitTransition = null
        builder.sizeTransform = null

        navGraphBuilder.destination(builder)
    }

    @Serializable
    @SerialName("com.renbelio.BottomNavigationApiImpl.Holder")
    internal data class Holder(val openTab: String = "")

    override fun createBottomBar(tab: String): RouteFactory = RouteFactory {
        Holder(tab)
    }
}
