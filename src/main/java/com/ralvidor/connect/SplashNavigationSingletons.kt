/*
 * Holds one reusable composable lambda for a navigation destination, which ignores its back stack
 * entry and renders SplashScreen.
 */
package com.ralvidor.connect

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Shared content lambda for the splash destination.
 */
object SplashNavigationSingletons {
    @JvmField
    val composableLambda: (@Composable AnimatedContentScope.(NavBackStackEntry) -> Unit) = {
        SplashScreen()
    }
}
