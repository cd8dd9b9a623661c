package com.taldezo.mock_gps_impl.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.NavHostController
import mockgps.MockGpsNavigationApi
import navgraph.PlanNavGraph
import app.navigation2.NavTypeProvider

/**
 * Navigation graph for the mock location screen, reachable through the
 * "deeplink://mock-location" deep link.
 */
internal class MockLocationNavGraph : PlanNavGraph, MockGpsNavigationApi {

    /**
     * The graph's entry destination is the MockLocation route.
     */
    override fun getPrimaryStep() = NavTypeProvider { MockLocation }

    /** The products tab's mock-location entry: the graph's entry destination. */
    override fun mockGpsHomeRoute() = getPrimaryStep()

    override fun addToGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // MockLocation has no arguments, so the deep link matches the base path exactly; the
        // destination opens from either normal navigation or that link.
        navGraphBuilder.composable<MockLocation>(
            deepLinks = listOf(navDeepLink<MockLocation>(basePath = "deeplink://mock-location"))
        ) {
            MockLocationScreen()
        }
    }
}
