/*
 * Picks a start route from the subscription and user streams, offers guest accounts a sign-in
 * dialog, hosts the feature graph and keeps the back stack on the chosen route. The first effect
 * writes currentRoute and navTarget. The NavHost is composed only once navTarget is non-null.
 * Feature navigator events pass through AlertEventCollector, which also waits on navTarget. The
 * last effect compares the current destination with currentRoute and clears the stack onto it when
 * they differ.
 */
package app.quanetro.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import navigationapi.BreachAlertNavigationApi as QuaneTroRoutes
import app.dialog.DialogState
import app.dialog.DialogType
import app.dialog.AppDialog
import app.navigation2.FeatureNavigatorViewModel
import app.navigation2.FeatureNavigator
import app.navigation2.registerGraph
import app.res.ResourceIds
import app.task.LocalAccountSource
import app.settings2.findActivity
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named

@Composable
fun QuaneTroNavigationHolder(
    viewModel: QuaneTroViewModel = koinViewModel(),
    cancelFlowNavigator: FeatureNavigatorViewModel = koinViewModel(qualifier = named("root"), key = "root"),
    interactor: LocalAccountSource = koinInject(),
    featureNavigator: FeatureNavigator = koinInject(named("breach_alert")),
    graph: QuaneTroRoutes = koinInject()
) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Each call makes a new flow, so the holder keeps the first.
    val premiumUserEnabled = remember { viewModel.observeSubscription() }.collectAsStateWithLifecycle()
    val user = remember { viewModel.observeUser() }.collectAsStateWithLifecycle()
    val dialogState = viewModel.dialogState.collectAsStateWithLifecycle()
    // Null until the first effect picks a route, so both the NavHost and the collector's commands
    // wait on it.
    val navTarget = remember { mutableStateOf<Any?>(null) }
    // The route the back stack must end on, which the last effect checks against the current
    // destination.
    val currentRoute = remember { mutableStateOf<Any?>(null) }

    LaunchedEffect(premiumUserEnabled.value, user.value) {
        // The guest dialog applies only when premium is enabled and a user has loaded; every other
        // case falls through to route selection.
        if (premiumUserEnabled.value == true && user.value != null) {
            // Guest accounts are offered the premium screen instead of the feature
            if (user.value?.email == "guest") {
                viewModel.trackDialogShown()
                viewModel.showDialog(
                    DialogState(
                        show = true,
                        dialogType = DialogType.CUSTOM,
                        title = context.getString(ResourceIds.guestDialogTitle),
                        message = context.getString(ResourceIds.guestDialogMessage),
                        positiveButtonText = context.getString(ResourceIds.guestDialogConfirm),
                        onPositiveAction = {
                            viewModel.resetDialog()
                            cancelFlowNavigator.navigate(
                                interactor.signIn("BREACH_ALERT_PREMIUM_SCREEN", false).route()
                            )
                        },
                        onDismissAction = {
                            viewModel.resetDialog()
                            context.findActivity()?.onBackPressed()
                        }
                    )
                )
                // Returning skips route selection, so on a first run navTarget stays null and no
                // NavHost is built behind the dialog.
                return@LaunchedEffect
            }
        }
        // Any value other than true, including null, selects the premium route.
        if (premiumUserEnabled.value == true) {
            currentRoute.value = graph.contentRoute().route()
            navTarget.value = currentRoute.value
        } else {
            currentRoute.value = graph.premiumRoute().route()
            navTarget.value = currentRoute.value
        }
    }

    LaunchedEffect(navController) {
        // Keyed on navController, so one collector runs per controller and is cancelled when this
        // composable leaves.
        featureNavigator.eventFlow.collect(AlertEventCollector(navTarget, navController, viewModel, context))
    }

    AppDialog(dialogState.value)

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        val startDestination = navTarget.value
        if (startDestination != null) {
            // The host appears only after a start destination exists. Later changes to
            // currentRoute are applied by the last effect through navigate.
            NavHost(navController = navController, startDestination = startDestination) {
                registerGraph(graph, navController)
            }
        }
    }

    // Re-runs when the subscription, the current destination's route or the target route changes.
    LaunchedEffect(
        premiumUserEnabled.value,
        navController.currentDestination?.route,
        currentRoute.value
    ) {
        val destinationRoute = navController.currentDestination?.route
        // Compares by route class through hasRoute, so any instance of the same route type counts
        // as already being there, whatever its arguments.
        val isOnCurrentRoute = currentRoute.value?.let { it.javaClass.kotlin }?.let { routeClass ->
            navController.currentDestination?.hasRoute(routeClass)
        } ?: false
        // A null destination route means nothing is on the stack yet, so no navigation is tried
        // until the host has one.
        if (destinationRoute != null && !isOnCurrentRoute && currentRoute.value != null) {
            try {
                navController.navigate(currentRoute.value!!) {
                    // Popping to 0 inclusively clears the whole back stack, leaving the target as
                    // its only entry.
                    popUpTo(0) { inclusive = true }
                }
            } catch (e: IllegalArgumentException) {
                try {
                    // Retry only when the graph holds a destination other than the current one
                    val otherDestination = navController.graph.firstOrNull { it != navController.currentDestination }
                    if (otherDestination != null && otherDestination.route != null) {
                        // The retry uses the same route and stack-clearing options as the first
                        // attempt.
                        navController.navigate(currentRoute.value!!) {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    // A second failure is only logged, and the back stack stays as it was.
                    e.printStackTrace()
                }
            }
        }
    }
}
