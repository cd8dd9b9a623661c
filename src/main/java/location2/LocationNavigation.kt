package location2

import androidx.compose.animation.d_2
import androidx.compose.animation.g_2
import androidx.compose.animation.i_2
import i40.m_2
import i40.n_2
import i40.q_2
import androidx.navigation.NavDeepLink
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import ui.motion.MotionSpecs
import app.location2.LocationSettings
import app.navigation2.NavTypeProvider
import s1.l_2
import z50.u1_2

class LocationNavigation : LocationSettings {

    // MARK: - Navigation Keys
    @v50.p_2
    object LocationSerializerHolder {
        /**
         * Serializer is built on first access in PUBLICATION mode and reused afterwards.
         */
        private val serializerLazy: m_2<v50.d_2> = n_2.a(q_2.PUBLICATION) { createSerializer() }

        private fun createSerializer(): v50.d_2 =
            u1_2("com.brivono.presentation.navigation.LocationNavigationApiImpl.Location", LocationSerializerHolder, arrayOf())

        private fun getDescriptor(): v50.d_2 = serializerLazy.value

        fun serializer(): v50.d_2 = getDescriptor()
    }

    /**
     * Provides the route object of this destination
     */
    override fun navTypeProvider(): NavTypeProvider = NavTypeProvider { route() }

    /**
     * The route is the holder object itself, the same class registered as the destination's route
     * in addGraph.
     */
    private fun route(): Any = LocationSerializerHolder

    /**
     * Enter transition: two motion specs combined, 1000 ms each
     */
    private fun getEnterTransition(scope: d_2): g_2 {
        return MotionSpecs.enterSlideIn(scope, 1000).c(MotionSpecs.enterFadeIn(scope, 1000))
    }

    /**
     * Exit transition, also used when popping: two motion specs combined, 600 ms each
     */
    private fun getExitTransition(scope: d_2): i_2 {
        return MotionSpecs.exitSlideOut(scope, 600).c(MotionSpecs.exitFadeOut(scope, 600))
    }

    /**
     * Enter transition when popping back to this destination, 500 ms
     */
    private fun getPopEnterTransition(scope: d_2): g_2 {
        return MotionSpecs.enterFadeIn(scope, 500)
    }

    /**
     * Registers the location destination with its transitions
     */
    override fun addGraph(
        navGraphBuilder: NavGraphBuilder,
        navController: NavHostController,
        modifier: l_2
    ) {
        val enter: (d_2) -> g_2 = { scope -> getEnterTransition(scope) }
        val exit: (d_2) -> i_2 = { scope -> getExitTransition(scope) }
        val popEnter: (d_2) -> g_2 = { scope -> getPopEnterTransition(scope) }
        val content = ComposableSingletons.getLocationEntryContent()
        // Empty, so the loop below attaches no deep links; any added here are attached before the
        // transitions are set.
        val deepLinks = emptyList<NavDeepLink>()
        // No typed arguments are mapped, so this destination's route takes no parameters.
        val destination = ComposeNavigatorDestinationBuilder(
            navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java) as ComposeNavigator,
            LocationSerializerHolder::class,
            emptyMap(),
            content
        )
        for (deepLink in deepLinks) {
            destination.deepLink(deepLink)
        }
        destination.enterTransition = enter
        destination.exitTransition = exit
        destination.popEnterTransition = popEnter
        destination.popExitTransition = exit
        destination.sizeTransform = null
        // The destination is added to the graph only after all its transitions are set.
        navGraphBuilder.destination(destination)
    }
}
