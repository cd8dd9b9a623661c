/*
 * Holds the composable content lambda that renders AccountScreen for a navigation destination.
 */
package ru

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import account.AccountScreen

object ComposableSingletons {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AccountScreen()
    }
}
