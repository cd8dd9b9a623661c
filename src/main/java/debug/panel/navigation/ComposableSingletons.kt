package debug.panel.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.debug.RootDebugPanelScreen

/**
 * Holds one shared composable lambda used as a navigation destination's content.
 */
internal object ComposableSingletons {
    /**
     * Ignores both the AnimatedVisibilityScope receiver and the back stack entry, so every use
     * renders the same RootDebugPanelScreen.
     */
    val composableLambda: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        composeDebugPanel(this, it)
    }

    @Composable
    private fun composeDebugPanel(
        scope: AnimatedVisibilityScope,
        it: NavBackStackEntry
    ) =
        RootDebugPanelScreen()
}
