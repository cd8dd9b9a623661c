/*
 * Hosts the AI chat navigation and switches between the chat and premium routes by subscription
 * state. A non-null subscription value sets both the target route and the start route, and no
 * NavHost is composed until then. Commands from the "chat" FeatureNavigator reach the nav
 * controller only once a start route exists. A final effect navigates to the target whenever the
 * current destination is on a different route. The view model's dialog state is shown above the
 * host.
 */
package com.ixvevel.ai_chat_impl.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import navgraph.AiChatNavigationContract as AiChatRoutes
import app.dialog.AppDialog
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import org.koin.core.qualifier.named
import app.navigation2.FeatureNavigator
import app.navigation2.handleState
import androidx.compose.runtime.remember
import app.navigation2.registerGraph

@Composable
internal fun AiChatBottomNavigationHolder(
    subscriptionStatusViewModel: SubscriptionStatusViewModel = koinViewModel(),
    aiChatNavigator: FeatureNavigator = koinInject(qualifier = named("chat")),
    navigation: AiChatRoutes = koinInject(),
) {
    val navController = rememberNavController()
    // Each call makes a new flow, so the holder keeps the first.
    val isSubscription by remember { subscriptionStatusViewModel.observeSubscriptionState() }.collectAsStateWithLifecycle()
    val dialogState by subscriptionStatusViewModel.dialogState.collectAsStateWithLifecycle()

    // Start destination of the NavHost, set once the subscription state is known
    var startScreen by remember { mutableStateOf<Any?>(null) }

    // Destination the user is expected to be on for the current subscription state
    var targetScreen by remember { mutableStateOf<Any?>(null) }

    LaunchedEffect(isSubscription) {
        isSubscription?.let {
            // For example, true picks the chat route and false picks the premium route, while null
            // leaves both routes unset.
            targetScreen = if (it) navigation.chatProvider().route() else navigation.premiumProvider().route()
            startScreen = targetScreen
        }
    }

    LaunchedEffect(navController) {
        // Commands that arrive while startScreen is null are dropped, not queued.
        aiChatNavigator
            .eventFlow
            .collect { command ->
                if (startScreen != null) {
                    command.handleState(navController)
                }
            }
    }

    AppDialog(dialogState)

    Box(modifier = Modifier.fillMaxWidth()) {
        startScreen?.let {
            NavHost(
                navController = navController,
                startDestination = it,
            ) {
                registerGraph(navigation, navController)
            }
        }
    }
    // Read during composition so the effect below restarts when a recomposition sees a different
    // route.
    val currentDestination = navController.currentDestination?.route

    // Move to the target screen whenever the current destination doesn't match it
    LaunchedEffect(isSubscription, currentDestination, targetScreen) {
        val currentRoute = navController.currentDestination?.route
        // Compares by the target's class, so any instance of that route type counts as a match.
        val isOnTargetScreen =
            targetScreen?.javaClass?.kotlin?.let { targetClass ->
                navController.currentDestination?.hasRoute(targetClass)
            } ?: false

        // A null current route means the graph is not set yet, so nothing is navigated.
        if (currentRoute != null && !isOnTargetScreen && targetScreen != null) {
            navController.navigate(targetScreen as Any) {
                // Popping up to 0 clears the whole back stack and saves the state of the popped
                // entries.
                popUpTo(0) { saveState = true }
            }
        }
    }
}
