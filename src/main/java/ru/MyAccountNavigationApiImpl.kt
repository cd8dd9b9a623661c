/*
 * Registers the account screen as a type-safe navigation destination and exposes its route object
 * through a provider.
 */
package ru

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.NavHostController
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import account.MyAccountNavigationApi
import app.navigation2.NavTypeProvider

class MyAccountNavigationApiImpl : MyAccountNavigationApi {
    /**
     * The destination's route is derived from this serial name, so changing it changes the route.
     */
    @Serializable
    @SerialName("com.dravivo.navigation.MyAccountNavigationApiImpl.MyAccount")
    object MyAccount

    override fun addNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        // No arguments are read from the back stack entry, and the destination shows the shared
        // AccountScreen content.
        navGraphBuilder.composable<MyAccount>(
            content = ComposableSingletons.content,
        )
    }

    // Provides the route object of this destination.
    override fun getNavigationProvider(): NavTypeProvider =
        NavTypeProvider {
            MyAccount
        }
}
