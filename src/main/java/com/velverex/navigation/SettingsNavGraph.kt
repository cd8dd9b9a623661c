/*
 * Registers a composable destination for each of InternalSettingsNavigationApiImpl's five route
 * types, so the routes its providers hand out resolve in any graph built through buildNavGraph.
 */
package com.velverex.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * The settings graph's inner destinations (InternalSettingsNavigationApiImpl's routes), with the
 * content lambdas of ComposableSingletons.
 */
internal object SettingsNavGraph {
    fun buildNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.AlreTia>(content = ComposableSingletons.alreTiaContent)
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.AppSettings>(content = ComposableSingletons.appSettingsContent)
        // Help is the only route here with an argument, its NavigationType launchType, which the
        // type-safe route serialises; the other four are objects.
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.Help>(content = ComposableSingletons.helpContent)
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.Language>(content = ComposableSingletons.languageContent)
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.ThemeSelector>(content = ComposableSingletons.themeSelectorContent)
    }
}
