/*
 * Holds one composable lambda for the location destination, created once with the object, so every
 * call to getLocationEntryContent returns that same instance. The lambda ignores its scope and
 * back-stack entry and only shows LocationScreen.
 */
package location2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.location3.LocationScreen

object ComposableSingletons {
    private val locationEntryContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { entry -> composeLocationEntry(this, entry) }

    fun getLocationEntryContent(): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        locationEntryContent

    @Composable
    private fun composeLocationEntry(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LocationScreen()
    }
}
