package feature

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.RouteFactory

/**
 * A feature's navigation API: addToNavGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface BottomBarHolderApi : FeatureApi {
    fun addToNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        addToNavGraph(navGraphBuilder, navController, modifier)

    fun createBottomBar(tab: String = ""): RouteFactory
}
