package navgraph

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import app.navigation2.FeatureApi
import app.navigation2.NavTypeProvider

/**
 * A feature's navigation API: registerDestinations adds its destinations to a graph (hosts call it through
 * [FeatureApi.addGraph]); the other members give its routes.
 */
interface AiChatNavigationContract : FeatureApi {
    fun registerDestinations(navGraphBuilder: NavGraphBuilder, navController: NavController, modifier: Modifier)

    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) =
        registerDestinations(navGraphBuilder, navController, modifier)

    fun premiumProvider(): NavTypeProvider

    fun chatProvider(): NavTypeProvider
}
