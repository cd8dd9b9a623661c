package app.navigation2

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/**
 * A feature that adds its destinations to a navigation graph. Each feature's navigation API
 * implements it, so a host registers every feature the same way through [registerGraph].
 */
interface FeatureApi {
    fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier = Modifier)
}
