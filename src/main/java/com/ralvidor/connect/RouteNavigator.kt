/*
 * Receives routes from a flow and, for each nonempty one, navigates the activity's nav controller
 * to the home destination supplied by the activity's route resolver, clearing the back stack
 * first.
 */
package com.ralvidor.connect

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import kotlinx.coroutines.flow.FlowCollector

class RouteNavigator(private val activity: MainActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        handleRoute(value)
    }

    suspend fun handleRoute(route: String) {
        // The route text only gates the call: an empty string is ignored, and any other value
        // leads to the same home destination.
        if (route.isNotEmpty()) {
            val navController = MainActivity.getNavigatorOf(activity)
            val navRoute = MainActivity.getRouteResolverOf(activity).homeDestination().route()
            navController.navigate(navRoute) {
                configureNavOptions(this)
            }
        }
    }

    // Pops everything up to destination id 0, inclusive, before navigating.
    private fun configureNavOptions(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(0) { popUpToInclusive(this) }
    }

    private fun popUpToInclusive(navOptions: PopUpToBuilder) {
        navOptions.inclusive = true
    }
}
