/*
 * Passes every navigator command to NavigationCommandHandler with the given nav controller. Before
 * that, a Navigate to the default bar route or to one of the three bottom tab routes hides the
 * bottom navigation badge. An IllegalArgumentException is caught so collection keeps running.
 */
package com.ralvidor.connect

import android.content.Intent
import bottomnav.BottomNavigationState
import config.AppRoutes
import androidx.navigation.NavHostController
import app.navigation2.FeatureNavigator
import app.navigation2.NavigationCommand
import app.navigation2.NavigationCommandHandler

suspend fun collectNavEvents(
    navigator: FeatureNavigator,
    activity: MainActivity,
    navController: NavHostController
) {
    navigator.getEventFlow().collect { command ->
        try {
            if (command is NavigationCommand.Navigate && command.value != null) {
                val host = activity.getRouteResolverOf()
                if (
                    command.value == host.createDefaultBar().route() ||
                    command.value == host.createBottomBar(AppRoutes.firstTab).route() ||
                    command.value == host.createBottomBar(AppRoutes.secondTab).route() ||
                    command.value == host.createBottomBar(AppRoutes.thirdTab).route()
                ) {
                    BottomNavigationState.setBadgeVisible(false)
                }
            }
            NavigationCommandHandler.handleState(command, navController, activity)
        } catch (e: IllegalArgumentException) {
            // On a TV-sized window the activity is replaced by MainTvActivity; otherwise the
            // failed command is skipped.
            if (activity.getWindowSizeHelperOf().isTv()) {
                activity.finish()
                activity.startActivity(Intent(activity, MainTvActivity::class.java))
            }
        }
    }
}
