package app.navigation2

import j8.x_2
import j8.z_2
import s1.l_2

/**
 * Registers the navigation graph for a given FeatureApi within this navigation graph builder.
 *
 * @param featureApi The FeatureApi instance providing the graph to be added.
 * @param navController The navigation controller handed to the FeatureApi.
 * @param modifier Optional modifier handed to the FeatureApi.
 */
fun x_2.registerGraph(
    featureApi: FeatureApi,
    navController: z_2,
    modifier: l_2 = l_2.a_5
) {
    // The builder itself is passed as receiver, so the feature adds its destinations into this
    // graph.
    featureApi.addGraph(this, navController, modifier)
}
