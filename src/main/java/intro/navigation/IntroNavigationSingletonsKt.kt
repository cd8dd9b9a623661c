package intro.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.intro.introScreen
import app.ui.common.IntroResultMapScreen
import app.ui.common.IntroResultScreen
import app.ui.common.renderOnboardingScreen

/**
 * Holds one composable lambda per intro destination. The numbering follows the registration order
 * in IntroNavigationGraph: first is Intro, second Questions, third FinalIpData, fourth FinalMap.
 */
internal object IntroNavigationSingletonsKt {
	@Composable
	private fun firstScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		introScreen()
	}

	/**
	 * Each lambda is created once with the object, so every registration gets the same instance,
	 * typed to match the content parameter of NavGraphBuilder.composable.
	 */
	val firstScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		firstScreenContent(this, entry)
	}

	@Composable
	private fun secondScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		renderOnboardingScreen()
	}

	val secondScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		secondScreenContent(this, entry)
	}

	@Composable
	private fun thirdScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		IntroResultScreen()
	}

	val thirdScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		thirdScreenContent(this, entry)
	}

	@Composable
	private fun fourthScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		IntroResultMapScreen()
	}

	val fourthScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		fourthScreenContent(this, entry)
	}
}
