/*
 * Adapts each intro screen to the content signature that NavGraphBuilder.composable expects: a
 * lambda with an AnimatedContentScope receiver that takes the NavBackStackEntry.
 */
package intro.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.intro.IntroScreen
import app.ui.common.IntroResultMapScreen
import app.ui.common.Vea12IntroResultScreen
import app.ui.common.TestVea12OnboardingScreen

/**
 * Holds one composable lambda per intro destination registered in IntroNavigationGraph: Intro,
 * Questions, FinalIpData and FinalMap.
 */
internal object IntroNavigationSingletonsKt {
	/**
	 * Like the other three content functions, this ignores both scope and entry, so the screen
	 * gets no route arguments or transition scope from navigation.
	 */
	@Composable
	private fun introScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		IntroScreen()
	}

	/**
	 * The lambda forwards its receiver as scope. IntroNavigationGraph passes this value as the
	 * IntroRoute destination's content.
	 */
	val introScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		introScreenContent(this, entry)
	}

	@Composable
	private fun questionsScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		TestVea12OnboardingScreen()
	}

	/**
	 * Used as the content of QuestionsRoute.
	 */
	val questionsScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		questionsScreenContent(this, entry)
	}

	@Composable
	private fun finalIpDataScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		Vea12IntroResultScreen()
	}

	/**
	 * Used as the content of FinalIpDataRoute.
	 */
	val finalIpDataScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		finalIpDataScreenContent(this, entry)
	}

	@Composable
	private fun finalMapScreenContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
		IntroResultMapScreen()
	}

	/**
	 * Used as the content of FinalMapRoute.
	 */
	val finalMapScreenComposable: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
		finalMapScreenContent(this, entry)
	}
}
