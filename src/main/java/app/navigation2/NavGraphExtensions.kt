package app.navigation2

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController

/**
 * Registers the navigation graph for a given FeatureApi within this navigation graph builder.
 *
 * @param featureApi The FeatureApi instance providing the graph to be added.
 * @param navController The navigation controller handed to the FeatureApi.
 * @param modifier Optional modifier handed to the FeatureApi.
 */
fun NavGraphBuilder.registerGraph(
    featureApi: FeatureApi,
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // The builder itself is passed as receiver, so the feature adds its destinations into this
    // graph.
    featureApi.addGraph(this, navController, modifier)
}
