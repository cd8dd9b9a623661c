/*
 * Registers SplashScreen as the composable destination for the Splash route and exposes Splash as
 * this feature graph's entry route.
 */
package com.ralvidor.connect

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.navigation2.RouteProvider
import navgraph.FeatureNavGraph

class SplashNavGraph : FeatureNavGraph {
    override fun addNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavController,
        modifier: Modifier
    ) {
        navGraphBuilder.composable<Splash> {
            SplashScreen()
        }
    }

    /**
     * Each read builds a new RouteProvider, and that provider always yields Splash.
     */
    override val navGraphEntry: RouteProvider
        get() = RouteProvider {
            Splash
        }
}
