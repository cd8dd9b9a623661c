/*
 * Supplies one composable content lambda for the bottom navigation destination; it ignores its
 * back stack entry and composes MockLocationBottomNavigationHolder. The lambda is built once, so
 * the public getter returns the same instance on every read.
 */
package com.taldezo.mock_gps_impl.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal object MockLocationBottomNavigationComposables {

    private val bottomNavLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        BottomNavigationContent(it)
    }

    val bottomNavLambdaValue: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
        get() = bottomNavLambda

    @Composable
    private fun AnimatedContentScope.BottomNavigationContent(it: NavBackStackEntry) {
        MockLocationBottomNavigationHolder()
    }
}
