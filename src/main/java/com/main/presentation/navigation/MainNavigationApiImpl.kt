/*
 * Registers the main screen in the app's navigation graph and reports which route types stand for
 * its root and its start destination.
 */
package com.main.presentation.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import androidx.navigation.NavHostController
import main.MainNavigationApi
import app.navigation2.NavTypeProvider
import com.main.presentation.MainScreen

class MainNavigationApiImpl : MainNavigationApi {
    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // Main can be reached through the deep link base path given here as well as by in-app
        // navigation, and both show MainScreen.
        navGraphBuilder.composable<Main>(
            deepLinks =
                listOf(
                    navDeepLink<Main>(basePath = "deeplink://mainscreen"),
                ),
        ) {
            MainScreen()
        }
    }

    override val rootDestination: NavTypeProvider
        get() = NavTypeProvider { MainRoot }

    override val destination: NavTypeProvider
        get() = NavTypeProvider { Main }
}
