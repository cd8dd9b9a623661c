package app.navigation2

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/**
 * A feature's navigation API: registerGraphs adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface NavigationGraphProvider : FeatureApi {
    fun registerGraphs(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        registerGraphs(navGraphBuilder, navController, modifier)
}
