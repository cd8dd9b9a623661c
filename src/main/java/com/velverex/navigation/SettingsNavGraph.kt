package com.velverex.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import alretia.alreTiaScreen
import app.settings.languages.LanguageScreen
import app.settings.screen.AppSettingsScreen
import settings.themeselector.ThemeSelectorScreen

/**
 * The settings graph's inner destinations (InternalSettingsNavigationApiImpl's routes), with the
 * content lambdas of ComposableSingletons.
 */
internal object SettingsNavGraph {
    fun buildNavGraph(navGraphBuilder: NavGraphBuilder, navController: NavHostController, modifier: Modifier) {
        // ComposableSingletons' screens, until ComposableSingletons comes in.
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.AlreTia> { alreTiaScreen() }
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.AppSettings> { AppSettingsScreen() }
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.Language> { LanguageScreen() }
        navGraphBuilder.composable<InternalSettingsNavigationApiImpl.ThemeSelector> { ThemeSelectorScreen() }
        // Waiting for its screen (ComposableSingletons is not built yet: the help screen):
        // navGraphBuilder.composable<InternalSettingsNavigationApiImpl.Help>(content = ComposableSingletons.helpContent)
    }
}
