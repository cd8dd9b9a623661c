package bottombar

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider
import app.navigation2.RouteProvider

/**
 * A feature's navigation API: registerGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface SettingsBottomBarNavigationApi : FeatureApi {
    fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        registerGraph(navGraphBuilder, navController, modifier)

    fun rootRoute(): RouteProvider

    fun settingsRoute(): NavTypeProvider
}
