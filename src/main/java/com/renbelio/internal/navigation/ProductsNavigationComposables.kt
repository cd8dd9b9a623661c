/*
 * Shows the products root destination: the lambda property forwards each back stack entry to
 * composeProductsNavigation.
 */
package com.renbelio.internal.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.products.ProductsRootScreen

internal object ProductsNavigationComposables {

    val productsNavigationComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry ->
            composeProductsNavigation(entry)
        }

    @Composable
    fun composeProductsNavigation(backStackEntry: NavBackStackEntry) {

        // The entry's arguments are never read, because this screen takes no parameters.
        ProductsRootScreen()

    }
}
