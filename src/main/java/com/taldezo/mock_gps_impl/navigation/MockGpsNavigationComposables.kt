package com.taldezo.mock_gps_impl.navigation

import addfavorite.addToFavoritesScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.gps.ui.ChangeGpsScreen
import app.favorites.FavoritesPointsList
import ui.onboarding.MockLocationOnboarding
import app.premium.MockGpsPremiumScreen
import app.ui.SetupDescriptionScreen
import app.analytics2.SetupStepsScreen

/**
 * Holds one content lambda per destination. The private vals are created once, when the object
 * initializes, and are exposed through internal getters.
 */
internal object MockGpsNavigationComposables {

    private val mapRouteLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MapRouteContent(it)
    }

    private val textFromBundleLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TextFromBundleContent(it)
    }

    private val bottomBarLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BottomBarContent(it)
    }

    private val mapOverlayLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MapOverlayContent(it)
    }

    private val trackLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TrackContent(it)
    }

    /**
     * Each getter returns the stored lambda, so every access yields the same instance rather than
     * a new lambda.
     */
    internal val bottomBarLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = bottomBarLambda

    private val routeDetailsLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        RouteDetailsContent(it)
    }

    private val progressLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ProgressContent(it)
    }

    internal val mapRouteLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = mapRouteLambda

    internal val textFromBundleLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = textFromBundleLambda

    internal val progressLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = progressLambda

    internal val routeDetailsLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = routeDetailsLambda

    internal val trackLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = trackLambda

    internal val mapOverlayLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = mapOverlayLambda

    @Composable
    private fun AnimatedContentScope.BottomBarContent(it: NavBackStackEntry) {
        FavoritesPointsList()
    }

    @Composable
    private fun AnimatedContentScope.MapRouteContent(it: NavBackStackEntry) {
        ChangeGpsScreen()
    }

    @Composable
    private fun AnimatedContentScope.TextFromBundleContent(it: NavBackStackEntry) {
        // Decodes the AddToFavorites route arguments from this back stack entry.
        val arg = it.toRoute<MockGpsDestination.AddToFavorites>()
        // An empty display renders nothing, so the destination stays blank.
        if(arg.display.isNotEmpty())
            addToFavoritesScreen(arg.display)
    }

    @Composable
    private fun AnimatedContentScope.TrackContent(it: NavBackStackEntry) {
        SetupDescriptionScreen()
    }

    @Composable
    private fun AnimatedContentScope.RouteDetailsContent(it: NavBackStackEntry) {
        // backNavigate comes from the route arguments and is passed through unchanged.
        val arg = it.toRoute<MockGpsDestination.SetupSteps>()
        SetupStepsScreen(showTracking = arg.backNavigate)
    }
    @Composable
    private fun AnimatedContentScope.MapOverlayContent(it: NavBackStackEntry) {
        MockGpsPremiumScreen()
    }

    @Composable
    private fun AnimatedContentScope.ProgressContent(it: NavBackStackEntry) {
        MockLocationOnboarding()
    }
}
