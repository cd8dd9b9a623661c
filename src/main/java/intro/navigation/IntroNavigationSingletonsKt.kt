package intro.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.intro.IntroScreen
import app.ui.common.IntroResultMapScreen
import app.ui.common.Vea12IntroResultScreen
import app.ui.common.TestVea12OnboardingScreen

/**
 * Holds one composable lambda per intro destination. The numbering follows the registration order
 * in IntroNavigationGraph: first is Intro, second Questions, third FinalIpData, fourth FinalMap.
 */
internal object IntroNavigationSingletonsKt {
	@Composable
	private fun firstScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		IntroScreen()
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
		TestVea12OnboardingScreen()
	}

	val secondScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		secondScreenContent(this, entry)
	}

	@Composable
	private fun thirdScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		Vea12IntroResultScreen()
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
