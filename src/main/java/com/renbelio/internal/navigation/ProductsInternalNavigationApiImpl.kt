/*
 * Maps a navType string to a serializable paywall route and registers one composable destination
 * keyed by that route's type. Every navType passed to provideNavType therefore lands on the same
 * screen, which receives the string as its route argument.
 */
package com.renbelio.internal.navigation

import androidx.annotation.Keep
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.navigation2.registerGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import bottombar.ProductsInternalNavigationApi
import kotlinx.serialization.Serializable
import app.navigation2.RouteProvider

class ProductsInternalNavigationApiImpl : ProductsInternalNavigationApi {

    @Keep
    @Serializable
    @JvmInline
    value class GeneralPaywall(val navType: String)

    override fun provideNavType(navType: String): RouteProvider = RouteProvider { GeneralPaywall(navType) }

    /**
     * The pro/basic paywall, for the product that the route's navType names.
     */
    override fun registerGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) = navGraphBuilder.composable<GeneralPaywall>(content = ProductsInternalNavigationComposables.productsInternalNavigationComposable)
}
