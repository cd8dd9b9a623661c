/*
 * Supplies the composable content lambdas that the mock GPS navigation graph can register for its
 * destinations, each rendering one screen. Each lambda is built once in a private val and exposed
 * through an internal getter, so every read returns the same function instance. Most content
 * functions ignore the back stack entry, while the add-to-favorites and setup-steps functions
 * decode their typed destination from it with toRoute and pass its fields to the screen.
 */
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

internal object MockGpsNavigationComposables {

    /**
     * Created once when the object is initialized; mapRouteLambdaValue returns this same instance
     * rather than a fresh lambda on each read.
     */
    private val mapRouteLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        MapRouteContent(it)
    }

    private val addToFavoritesLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AddToFavoritesContent(it)
    }

    private val favoritesLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        FavoritesContent(it)
    }

    private val premiumLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        PremiumContent(it)
    }

    private val setupDescriptionLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SetupDescriptionContent(it)
    }

    internal val favoritesLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = favoritesLambda

    private val setupStepsLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SetupStepsContent(it)
    }

    private val onboardingLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        OnboardingContent(it)
    }

    internal val mapRouteLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = mapRouteLambda

    internal val addToFavoritesLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = addToFavoritesLambda

    internal val onboardingLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = onboardingLambda

    internal val setupStepsLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = setupStepsLambda

    internal val setupDescriptionLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = setupDescriptionLambda

    internal val premiumLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = premiumLambda

    @Composable
    private fun AnimatedContentScope.FavoritesContent(it: NavBackStackEntry) {
        FavoritesPointsList()
    }

    @Composable
    private fun AnimatedContentScope.MapRouteContent(it: NavBackStackEntry) {
        ChangeGpsScreen()
    }

    @Composable
    private fun AnimatedContentScope.AddToFavoritesContent(it: NavBackStackEntry) {
        // toRoute rebuilds the AddToFavorites destination from this entry's arguments, so the
        // entry must have been navigated to with that destination type.
        val arg = it.toRoute<MockGpsDestination.AddToFavorites>()
        // An empty display composes nothing, so the destination shows a blank screen; for example,
        // display "" renders no addToFavoritesScreen at all.
        if(arg.display.isNotEmpty())
            addToFavoritesScreen(arg.display)
    }

    @Composable
    private fun AnimatedContentScope.SetupDescriptionContent(it: NavBackStackEntry) {
        SetupDescriptionScreen()
    }

    @Composable
    private fun AnimatedContentScope.SetupStepsContent(it: NavBackStackEntry) {
        // The route's backNavigate flag is passed on as showTracking, so the two names differ but
        // carry the same value.
        val arg = it.toRoute<MockGpsDestination.SetupSteps>()
        SetupStepsScreen(showTracking = arg.backNavigate)
    }
    @Composable
    private fun AnimatedContentScope.PremiumContent(it: NavBackStackEntry) {
        MockGpsPremiumScreen()
    }

    @Composable
    private fun AnimatedContentScope.OnboardingContent(it: NavBackStackEntry) {
        MockLocationOnboarding()
    }
}
