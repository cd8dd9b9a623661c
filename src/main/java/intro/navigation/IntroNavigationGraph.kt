/*
 * Declares the intro flow's four type-safe routes and registers one composable destination per
 * route on a NavGraphBuilder. Each route is a serializable object with no arguments, and its
 * screen content comes from the matching lambda in IntroNavigationSingletonsKt. The provider
 * properties hand out NavTypeProvider instances that return a route object when invoked. Only
 * introRouteProvider overrides a NavigationGraph member.
 */
package intro.navigation

import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import app.navigation2.NavTypeProvider
import app.navigation2.NavigationGraph
import kotlin.reflect.KType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

object IntroNavigationGraph : NavigationGraph {
	/**
	 * This is a custom getter with no backing field. The provider returns the IntroRoute object
	 * when invoked, as the three providers below do for their own routes.
	 */
	override val introRouteProvider: NavTypeProvider
	get() = NavTypeProvider {
		introRouteObject()
	}

	private fun introRouteObject(): IntroRoute {
		return IntroRoute
	}

	val finalIpDataRouteProvider: NavTypeProvider
	get() = NavTypeProvider {
		finalIpDataRouteObject()
	}

	private fun finalIpDataRouteObject(): FinalIpDataRoute {
		return FinalIpDataRoute
	}

	val finalMapRouteProvider: NavTypeProvider
	get() = NavTypeProvider {
		finalMapRouteObject()
	}

	private fun finalMapRouteObject(): FinalMapRoute {
		return FinalMapRoute
	}

	val questionsRouteProvider: NavTypeProvider
	get() = NavTypeProvider {
		questionsRouteObject()
	}

	private fun questionsRouteObject(): QuestionsRoute {
		return QuestionsRoute
	}

	/**
	 * navController and modifier are part of the NavigationGraph signature but are not passed to
	 * any destination here.
	 */
	override fun registerGraph(
		navGraphBuilder: NavGraphBuilder,
		navController: NavController,
		modifier: Modifier,
	) {
		// An empty typeMap is enough because the route objects carry no arguments. Null
		// transitions leave animations to the enclosing NavHost's defaults.
		navGraphBuilder.composable<IntroRoute>(
			typeMap = emptyMap<KType, NavType<*>>(),
			deepLinks = emptyList(),
			enterTransition = null,
			exitTransition = null,
			popEnterTransition = null,
			popExitTransition = null,
			sizeTransform = null,
			content = IntroNavigationSingletonsKt.introScreenComposable
		)

		// The Questions destination renders TestVea12OnboardingScreen through
		// questionsScreenComposable, so the route name and the screen name differ.
		navGraphBuilder.composable<QuestionsRoute>(
			typeMap = emptyMap<KType, NavType<*>>(),
			deepLinks = emptyList(),
			enterTransition = null,
			exitTransition = null,
			popEnterTransition = null,
			popExitTransition = null,
			sizeTransform = null,
			content = IntroNavigationSingletonsKt.questionsScreenComposable
		)

		// The FinalIpData destination renders Vea12IntroResultScreen.
		navGraphBuilder.composable<FinalIpDataRoute>(
			typeMap = emptyMap<KType, NavType<*>>(),
			deepLinks = emptyList(),
			enterTransition = null,
			exitTransition = null,
			popEnterTransition = null,
			popExitTransition = null,
			sizeTransform = null,
			content = IntroNavigationSingletonsKt.finalIpDataScreenComposable
		)

		// The FinalMap destination renders IntroResultMapScreen.
		navGraphBuilder.composable<FinalMapRoute>(
			typeMap = emptyMap<KType, NavType<*>>(),
			deepLinks = emptyList(),
			enterTransition = null,
			exitTransition = null,
			popEnterTransition = null,
			popExitTransition = null,
			sizeTransform = null,
			content = IntroNavigationSingletonsKt.finalMapScreenComposable
		)
	}

	// Serial names are the route keys used by type-safe navigation.
	@Serializable
	@SerialName("com.talnovik.presentation.navigation.IntroNavigation.FinalIpData")
	internal object FinalIpDataRoute

	@Serializable
	@SerialName("com.talnovik.presentation.navigation.IntroNavigation.FinalMap")
	internal object FinalMapRoute

	@Serializable
	@SerialName("com.talnovik.presentation.navigation.IntroNavigation.Intro")
	internal object IntroRoute

	@Serializable
	@SerialName("com.talnovik.presentation.navigation.IntroNavigation.Questions")
	internal object QuestionsRoute
}
