/*
 * Registers one Compose navigation destination for the location screen, keyed by the serializable
 * LocationSerializerHolder object, and defines its animations. addGraph builds the destination
 * from the graph provider's ComposeNavigator and the shared content lambda from
 * ComposableSingletons. It then attaches the transition lambdas and adds the destination to the
 * graph. Going forward slides and fades in over 1000 ms, leaving slides and fades out over 600 ms,
 * and coming back fades in over 500 ms.
 */
package location2

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ui.motion.MotionSpecs
import app.location2.LocationSettings
import app.navigation2.NavTypeProvider

class LocationNavigation : LocationSettings {

    // MARK: - Navigation Keys
    @Serializable
    @SerialName("com.brivono.presentation.navigation.LocationNavigationApiImpl.Location")
    object LocationSerializerHolder

    /**
     * Provides the route object of this destination
     */
    override fun navTypeProvider(): NavTypeProvider = NavTypeProvider { route() }

    /**
     * This is the same object whose class addGraph registers as the destination's route, so the
     * provided route and the registered destination match.
     */
    private fun route(): Any = LocationSerializerHolder

    /**
     * Enter transition: two motion specs combined, 1000 ms each
     */
    private fun getEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return MotionSpecs.enterSlideIn(scope, 1000).plus(MotionSpecs.enterFadeIn(scope, 1000))
    }

    /**
     * Exit transition, also used when popping: two motion specs combined, 600 ms each
     */
    private fun getExitTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return MotionSpecs.exitSlideOut(scope, 600).plus(MotionSpecs.exitFadeOut(scope, 600))
    }

    /**
     * Enter transition when popping back to this destination, 500 ms
     */
    private fun getPopEnterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return MotionSpecs.enterFadeIn(scope, 500)
    }

    /**
     * Registers the location destination with its transitions
     */
    override fun addGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: Modifier
    ) {
        // Each lambda takes the transition scope as its receiver and hands it to the matching
        // private builder, so the specs are built each time a transition runs.
        val enter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { getEnterTransition(this) }
        val exit: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = { getExitTransition(this) }
        val popEnter: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = { getPopEnterTransition(this) }
        val content = ComposableSingletons.getLocationEntryContent()
        val deepLinks = emptyList<NavDeepLink>()
        // The empty map gives no custom argument types, which fits a route object that has no
        // fields.
        val destination = ComposeNavigatorDestinationBuilder(
            navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java),
            LocationSerializerHolder::class,
            emptyMap(),
            content
        )
        // With the empty list this loop attaches no deep link.
        for (deepLink in deepLinks) {
            destination.deepLink(deepLink)
        }
        destination.enterTransition = enter
        destination.exitTransition = exit
        destination.popEnterTransition = popEnter
        // Popping away reuses the exit lambda, so it also slides and fades out over 600 ms.
        destination.popExitTransition = exit
        // A null value sets no size transform of its own for this destination.
        destination.sizeTransform = null
        // The destination joins the graph only here, after all its transitions are set.
        navGraphBuilder.destination(destination)
    }
}
