/*
 * Turns the MockGpsNavigation screen requests into MockGpsDestination routes and registers those
 * routes' content in two graphs. Five routes go into the tab graph through addGraph, while
 * AddToFavorites and Favorites go only into MockGpsRootGraph, so navigating to those two resolves
 * only in a host whose graph includes the root one.
 */
package com.taldezo.mock_gps_impl.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import app.navigation2.NavTypeProvider
import mocknavigation.MockGpsNavigation

/** The mock-location tab's own graph, which MockLocationBottomNavigationHolder's NavHost registers. */
class MockGpsNavigationImpl : MockGpsNavigation {
    /**
     * The request names differ from the routes: wizardScreen gives Premium, emptyLocationsScreen
     * gives Onboarding and historyScreen gives SetupDescription.
     */
    override fun wizardScreen() = NavTypeProvider { MockGpsDestination.Premium }

    override fun emptyLocationsScreen() = NavTypeProvider { MockGpsDestination.Onboarding }

    override fun historyScreen() = NavTypeProvider { MockGpsDestination.SetupDescription }

    override fun mapScreen() = NavTypeProvider { MockGpsDestination.Map }

    /**
     * backNavigate is kept as SetupSteps' argument and serialised into the route.
     */
    override fun setupScreen(backNavigate: Boolean) = NavTypeProvider { MockGpsDestination.SetupSteps(backNavigate) }

    /**
     * findStep's display string is carried as AddToFavorites' argument.
     */
    override fun findStep(display: String) = NavTypeProvider { MockGpsDestination.AddToFavorites(display) }

    override fun favorites() = NavTypeProvider { MockGpsDestination.Favorites }

    /**
     * Each route's content comes from a MockGpsNavigationComposables property, one per route.
     */
    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        with(navGraphBuilder) {
            composable<MockGpsDestination.Map>(content = MockGpsNavigationComposables.mapRouteLambdaValue)
            composable<MockGpsDestination.SetupDescription>(content = MockGpsNavigationComposables.setupDescriptionLambdaValue)
            composable<MockGpsDestination.SetupSteps>(content = MockGpsNavigationComposables.setupStepsLambdaValue)
            composable<MockGpsDestination.Premium>(content = MockGpsNavigationComposables.premiumLambdaValue)
            composable<MockGpsDestination.Onboarding>(content = MockGpsNavigationComposables.onboardingLambdaValue)
        }
    }
}

/**
 * The map's favourites screens, opened above the tabs by the root navigator: the favourites list
 * hands the picked point back to the previous root entry's saved state, which the map reads.
 */
object MockGpsRootGraph : app.navigation2.FeatureApi {
    /**
     * Only the two favourites routes, which MockGpsNavigationImpl.addGraph leaves out.
     */
    override fun addGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        navGraphBuilder.composable<MockGpsDestination.AddToFavorites>(content = MockGpsNavigationComposables.addToFavoritesLambdaValue)
        navGraphBuilder.composable<MockGpsDestination.Favorites>(content = MockGpsNavigationComposables.favoritesLambdaValue)
    }
}
