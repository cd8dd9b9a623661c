/*
 * Shows the premium screen for a paywall destination, passing a navigation type read from the back
 * stack entry. The lambda property forwards each entry to composeProductsInternalNavigation. That
 * function maps the destination's declared arguments to their NavTypes and decodes a
 * GeneralPaywall route from the entry's bundle with kotlinx serialization. It then converts the
 * route's navType string to a NavigationType constant.
 */
package com.renbelio.internal.navigation

import android.os.Bundle
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments
import com.constant.NavigationType
import kotlinx.serialization.serializer
import app.products.ProBasicTestPremiumScreen as showProBasicTestPremiumScreen

internal object ProductsInternalNavigationComposables {

    val productsInternalNavigationComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry ->
            composeProductsInternalNavigation(entry)
        }

    @Composable
    fun composeProductsInternalNavigation(backStackEntry: NavBackStackEntry) {

        // A missing argument bundle is replaced by an empty one, so decodeArguments never receives
        // null.
        val entryArguments = backStackEntry.arguments ?: Bundle()

        // These are declared argument definitions keyed by name; their NavTypes tell
        // decodeArguments how to read each bundle value.
        val entrySavedStateData = backStackEntry.destination.arguments

        // NavigationType.valueOf throws IllegalArgumentException if the decoded string names no
        // constant.
        showProBasicTestPremiumScreen(
            // Rebuilds the route object from the entry's arguments to read its navigation type
            navType = entrySavedStateData
                .mapValues { (_, value) -> value.type }
                .let { typeMap ->
                    serializer<ProductsInternalNavigationApiImpl.GeneralPaywall>().decodeArguments(
                        entryArguments,
                        typeMap
                    )
                }
                .let { modelFromEntry ->
                    NavigationType.valueOf(
                        modelFromEntry.navType
                    )
                },
        )

    }
}
