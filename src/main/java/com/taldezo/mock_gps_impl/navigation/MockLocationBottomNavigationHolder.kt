package com.taldezo.mock_gps_impl.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.dialog.DialogState
import app.dialog.AppDialog
import location.LocationGateway
import app.navigation2.FeatureNavigator
import app.navigation2.handleState
import app.navigation2.registerGraph
import app.plans.PlanTier
import app.plans.PlansWizard
import app.devsettings.isDevelopmentSettingsEnabled
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import kotlinx.coroutines.launch

@Composable
fun MockLocationBottomNavigationHolder(
    viewModel: NavigationViewModel = koinViewModel(),
    featureNavigator: FeatureNavigator = koinInject(named("mock location")),
    plansHomeRoute: PlansWizard = koinInject(),
    locationGateway: LocationGateway = koinInject()
) {
    // Start destination of the NavHost. It stays null until a tier is resolved, and until then no
    // graph exists.
    val currentScreen = remember { mutableStateOf<Any?>(null) }
    // Route that the screen should show. The effect at 113 navigates to it whenever it differs
    // from the current destination.
    val currentRoute = remember { mutableStateOf<Any?>(null) }
    val vpnNavigationState = viewModel.observeLocationState().collectAsStateWithLifecycle()
    val navController = rememberNavController()
    val scope = androidx.lifecycle.compose.LocalLifecycleOwner.current.lifecycleScope

    val context = LocalContext.current

    val introductions = viewModel.introductions.collectAsStateWithLifecycle(null)

    // Reruns on each tier change and as the user goes through the introductions (the onboarding's
    // and the setup description's buttons store that): the route is picked again, so the effect
    // below, which moves to the route, goes on with the user rather than back. A null tier leaves
    // both states untouched, so nothing is shown.
    LaunchedEffect(readTab(vpnNavigationState), introductions.value) {
        when (readTab(vpnNavigationState)) {
            PlanTier.PREMIUM -> {
                setRoute(currentRoute, plansHomeRoute.wizardScreen().route())
                setSession(currentScreen, getRoute(currentRoute))
            }
            PlanTier.MAP -> {
                // Launched in lifecycleScope, not the effect's scope, so a later tier change does
                // not cancel this check.
                scope.launch {
                    // The empty screen is chosen only when the onboarding was not shown and the
                    // main-screen show count is zero or less.
                    if (
                        !viewModel.fetchOnboardingShown()
                        && viewModel.fetchMainScreenShowCount() <= 0
                    ) {
                        setRoute(currentRoute, plansHomeRoute.emptyLocationsScreen().route())
                        setSession(currentScreen, getRoute(currentRoute))
                        return@launch
                    }

                            // History takes priority. The map needs location permission, developer
                            // settings and mock-location rights; otherwise the setup screen is
                            // used.
                            if (viewModel.fetchFirstTimePerInstall()) {
                                setRoute(currentRoute, plansHomeRoute.historyScreen().route())
                            } else if (
                                locationGateway.hasLocationPermission(context) && isDevelopmentSettingsEnabled(context) && locationGateway.canMockLocation(context)
                            ) {

                                setRoute(currentRoute, plansHomeRoute.mapScreen().route())
                            } else {
                                setRoute(currentRoute, plansHomeRoute.setupScreen(false).route())
                                setSession(currentScreen, getRoute(currentRoute))
                                return@launch
                            }
                    setSession(currentScreen, getRoute(currentRoute))
                }
            }
            null -> Unit
        }
    }

    LaunchedEffect(navController) {
        featureNavigator.eventFlow.collect { command ->
            // Navigation commands are only applied once a start destination exists
            if (getSession(currentScreen) != null) {
                command.handleState(navController)
            }
        }
    }


    val navigationState = readNavState(viewModel.dialogState.collectAsStateWithLifecycle())
    AppDialog(navigationState)




    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        getSession(currentScreen)?.let {
            NavHost(
                startDestination = it,
                builder = {
                    registerGraph(plansHomeRoute, navController)
                },
                navController = navController
            )
        }
    }

    // Keyed on the current destination too, so it rechecks after every navigation and after a
    // route change.
    LaunchedEffect(
        readTab(vpnNavigationState),
        navController.currentDestination?.route,
        getRoute(currentRoute)
    ) {
        val destinationRoute = navController.currentDestination?.route
        // Compares the destination by route class only, so arguments are not checked.
        val isOnRoute = getRoute(currentRoute)?.let { route ->
            navController.currentDestination?.hasRoute(route::class)
        } ?: false
        // Move to the selected route, clearing the whole back stack
        if (destinationRoute != null && !isOnRoute && getRoute(currentRoute) != null) {
            navController.navigate(getRoute(currentRoute)!!) {
                // Clears the whole back stack, so Back cannot return to the previous tier's
                // screens.
                popUpTo(0) { inclusive = true }
            }
        }
    }
}

/**
 * Helper functions for direct property access
 */
    /**
     * Gets tab
     * Direct property access
     */
    private fun readTab(tab: State<PlanTier?>): PlanTier? {
        return tab.value
    }

    /**
     * Gets navstate
     * Direct property access
     */
    private fun readNavState(state: State<DialogState>): DialogState {
        return state.value
    }


    /**
     * Gets route
     * Direct property access
     */
    private fun getRoute(receiver: MutableState<Any?>): Any? {
        return receiver.value
    }

    private fun setRoute(receiver: MutableState<Any?>, value: Any?) {
        receiver.value = value
    }

    /**
     * Gets session
     * Direct property access
     */
    private fun getSession(receiver: MutableState<Any?>): Any? {
        return receiver.value
    }

    private fun setSession(receiver: MutableState<Any?>, value: Any?) {
        receiver.value = value
    }
