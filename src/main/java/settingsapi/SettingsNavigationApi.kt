package settingsapi

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.RouteProvider

/**
 * A feature's navigation API: buildNavGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface SettingsNavigationApi : FeatureApi {
    fun buildNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        buildNavGraph(navGraphBuilder, navController, modifier)

    fun rootSettingsDestination(): RouteProvider

    fun vpnSettingsDestination(): RouteProvider

    fun vpnProtocolDestination(launchType: String): RouteProvider
}
