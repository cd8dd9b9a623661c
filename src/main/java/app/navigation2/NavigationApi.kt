package app.navigation2

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/**
 * A feature's navigation API: registerGraph adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface NavigationApi : FeatureApi {
    fun registerGraph(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        registerGraph(navGraphBuilder, navController, modifier)
}
