/*
 * Adds the debug panel's screens to a host navigation graph. A root destination keyed by the
 * serializable RootDebugPanel object comes first, then the panel's own graph and the storybook
 * graphs, all on the same NavGraphBuilder, controller and modifier. The NavTypeProvider handed out
 * separately yields that same root object.
 */
package debug.panel.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import app.navigation2.NavTypeProvider
import app.storybook.StoryBookNavigation
import debugpanel.api.DebugPanelNavigationApi
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import androidx.compose.ui.Modifier

class DebugPanelNavigationApiImpl : DebugPanelNavigationApi {

    override fun buildNavGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier,
    ) {
        // The root shows the panel's root screen (ComposableSingletons' DebugPanelContent).
        val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
            ComposableSingletons.composableLambda
        // Root destination: no type map, no deep links and no transitions
        val destinationBuilder = ComposeNavigatorDestinationBuilder(
            navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java),
            RootDebugPanel::class,
            emptyMap(),
            content,
        )
        for (deepLink in emptyList<NavDeepLink>()) {
            destinationBuilder.deepLink(deepLink)
        }
        // Null transitions here leave the animations to the NavHost's defaults.
        destinationBuilder.enterTransition = null
        destinationBuilder.exitTransition = null
        destinationBuilder.popEnterTransition = null
        destinationBuilder.popExitTransition = null
        destinationBuilder.sizeTransform = null
        // The root must be in the graph before the other graphs join it in the same builder.
        navGraphBuilder.destination(destinationBuilder)
        DebugPanelNavigationGraph.register(
            navGraphBuilder = navGraphBuilder,
            navController = navController,
            modifier = modifier
        )
        // The storybook, which the panel's root opens.
        StoryBookNavigation.registerGraphs(navGraphBuilder, navController, modifier)
    }

    /**
     * The fixed serial name keeps the route built from this type the same whatever package the
     * object sits in.
     */
    @Serializable
    @SerialName("com.pelvotra.navigation.DebugPanelNavigationApiImpl.RootDebugPanel")
    internal object RootDebugPanel

    /**
     * Built once per instance, so every call to the getter below shares this provider.
     */
    private val rootSerializerSupplier: NavTypeProvider = NavTypeProvider {
        createRootInstance()
    }

    private fun createRootInstance(): Any {
        return RootDebugPanel
    }

    /**
     * Returns the same provider each time; the shown code never returns null.
     */
    override fun rootSerializerByPolymorphicDecorator(): NavTypeProvider? {
        return rootSerializerSupplier
    }
}
