/*
 * Holds one composable lambda per settings destination. Each lambda takes the animated content
 * scope and the back-stack entry that a navigation graph hands to a destination's content. The
 * lambdas live in an object, so the same lambda instances are reused every time.
 */
package com.velverex.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import app.settings.screen.AppSettingsScreen
import settings.help.HelpScreen
import app.settings.languages.LanguageScreen
import alretia.alreTiaScreen
import settings.themeselector.ThemeSelectorScreen

internal object ComposableSingletons {

    /**
     * The entry is ignored here because this screen needs no route arguments.
     */
    val appSettingsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AppSettingsScreen()
    }

    /**
     * Decodes the entry's arguments as the Help route to get its launch type, so this lambda must
     * be attached only to the Help destination.
     */
    val helpContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { navBackStackEntry ->
        HelpScreen(
            navigationType = navBackStackEntry.toRoute<InternalSettingsNavigationApiImpl.Help>().launchType
        )
    }

    val languageContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LanguageScreen()
    }

    val alreTiaContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        alreTiaScreen()
    }

    val themeSelectorContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        ThemeSelectorScreen()
    }
}
