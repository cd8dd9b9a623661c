package navgraph

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.RouteProvider

/**
 * A feature's navigation API: addNavGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface FeatureNavGraph : FeatureApi {
    fun addNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        addNavGraph(navGraphBuilder, navController, modifier)

    val navGraphEntry: RouteProvider
}
