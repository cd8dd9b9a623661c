package app.autoconnect.navigation

import app.autoconnect.settings.LocationsScreen
import app.navigation2.NavTypeProvider
import app.navigation2.NavigationApi
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import kotlinx.serialization.Serializable

/**
 * AutoConnectNavigationApiImpl.registerGraph calls this, so these destinations join the same
 * graph.
 */
object InternalAutoConnectNavigationApi : NavigationApi {

    override fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier) {
        navGraphBuilder.composable<AutoConnectLocation> {
            LocationsScreen()
        }
    }

    /**
     * The way to reach AutoConnectLocation from outside the feature (the object is internal, as
     * navigation's serializer lookup needs).
     */
    fun getNavigationApi(): NavTypeProvider =
        NavTypeProvider { AutoConnectLocation }

    @Serializable
    internal object AutoConnectLocation
}
